/*
 * Keeps a client's requests for online card limits and sends the ones still pending. The pending
 * list is loaded on first use through getRequestOnlLimitCardList and cached. add and remove
 * persist the change first and then update that cached list, so the list must have been loaded
 * before they are called. Send status 0 marks a request as not yet sent; that value drives
 * sendAll, checkExistRequest and getNotSendRequestList.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestListOnlLimitCard {
    private static Log log = LogFactory.getLog(RequestListOnlLimitCard.class);
    private String clientWebId;
    /**
     * Lazily filled cache; it stays null until the first successful load.
     */
    private List<RequestOnlLimitCard> requestOnlLimitCardList;
    /**
     * Reloaded from the database on every call to getAllRequestOnlLimitCardList.
     */
    private List<RequestOnlLimitCard> allRequestOnlLimitCardList;

    /**
     * Saves the request first, then stores the returned id on it before caching it.
     */
    public void add(RequestOnlLimitCard reqLimitOnlLimitCard) {
        int id = reqLimitOnlLimitCard.save();
        reqLimitOnlLimitCard.setRequestId(id);
        requestOnlLimitCardList.add(reqLimitOnlLimitCard);
    }

    public void remove(RequestOnlLimitCard reqLimitOnlLimitCard) {
        reqLimitOnlLimitCard.delete();
        requestOnlLimitCardList.remove(reqLimitOnlLimitCard);
    }

    /**
     * Only requests with send status 0 are sent; the rest are skipped.
     */
    public void sendAll() {
        for (RequestOnlLimitCard reqLimitOnlLimitCard : getRequestOnlLimitCardList()) {
            if (reqLimitOnlLimitCard.getSendStatus() == 0) {
                reqLimitOnlLimitCard.send();
            }
        }
    }

    /**
     * Reports a duplicate when a pending request (status 0) has the same card number, limit type
     * and service web id. Sent requests never count.
     */
    public Boolean checkExistRequest(RequestOnlLimitCard newRequest) {
        List<RequestOnlLimitCard> requestOnlLimitCardList = this.getRequestOnlLimitCardList();
        for (RequestOnlLimitCard requestOnlLimitCard : requestOnlLimitCardList) {
            if ((requestOnlLimitCard.getCardNum().equals(newRequest.getCardNum())) &&
                    (requestOnlLimitCard.getTypeLimit() == newRequest.getTypeLimit()) &&
                    (requestOnlLimitCard.getServiceWebId() == newRequest.getServiceWebId()) &&
                    (requestOnlLimitCard.getSendStatus() == 0)) {
                return true;
            }
        }
        return false;
    }

    public RequestListOnlLimitCard(PWSUser user) {
        String clientWebId = user.getClientId();
        this.clientWebId = clientWebId;
    }

    /**
     * On failure the error is logged and the previous result, possibly null, is returned.
     */
    public List<RequestOnlLimitCard> getAllRequestOnlLimitCardList() {
        try {
            allRequestOnlLimitCardList = RequestOnlLimitCard.getOnlLimitCardReqAll(clientWebId);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return allRequestOnlLimitCardList;
    }

    /**
     * After a failed load the result is null, and the next call tries again.
     */
    public List<RequestOnlLimitCard> getRequestOnlLimitCardList() {
        if (requestOnlLimitCardList == null) {
            try {
                requestOnlLimitCardList = RequestOnlLimitCard.getOnlLimitCardReq(clientWebId);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
        return requestOnlLimitCardList;
    }

    /**
     * Returns a new list with only the requests whose send status is 0; the cached list is left
     * unchanged.
     */
    public List<RequestOnlLimitCard> getNotSendRequestList() {
        List<RequestOnlLimitCard> requestOnlLimitCardList = this.getRequestOnlLimitCardList();
        List<RequestOnlLimitCard> notSendRequestOnlLimitCardList = new ArrayList<RequestOnlLimitCard>();
        for (RequestOnlLimitCard requestOnlLimitCard : requestOnlLimitCardList) {
            if (requestOnlLimitCard.getSendStatus() == 0) {
                notSendRequestOnlLimitCardList.add(requestOnlLimitCard);
            }
        }
        return notSendRequestOnlLimitCardList;
    }
}

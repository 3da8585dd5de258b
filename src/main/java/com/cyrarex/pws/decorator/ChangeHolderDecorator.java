/*
 * Decorates a table of holder-change requests. A send status of 0 marks a request as not sent.
 * Such a row gets "notSend" as both its CSS class and its id, a translated not-sent label, and a
 * cancel link. Any other status gives the sent label, no extra class, the default id, and no link.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestChHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class ChangeHolderDecorator  extends TableDecorator {
    private static Log log = LogFactory.getLog(CreateOILDecorator.class);

    /**
     * Returning null adds no extra class to rows that have been sent.
     */
    public String addRowClass() {
        if (((PWSRequestChHolder)getCurrentRowObject()).getSendStatus() == 0) {
            return "notSend";
        }

        return null;
    }

    /**
     * Rows that have been sent fall back to displaytag's default id.
     */
    @Override
    public String addRowId() {
        if (((PWSRequestChHolder)getCurrentRowObject()).getSendStatus() == 0) {
            return "notSend";
        }

        return super.addRowId();
    }

    public String getSendStatus() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        String strNotSend = "Not sent";
        String strSend = "Sent";

        // The English defaults above are always replaced by these translations before use.
        strNotSend = user.getTransText("Создана");
        strSend = user.getTransText("Отправлена");

        PWSRequestChHolder changeHolderTask = (PWSRequestChHolder)getCurrentRowObject();
        int status = changeHolderTask.getSendStatus();
        if (status == 0 )
            return strNotSend;
        else
            return strSend;
    }

    /**
     * Only unsent requests can be cancelled. The link passes the request id as delID to
     * changeHolderTask.do.
     */
    public String getDeleteAction() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        PWSRequestChHolder changeHolderTask = (PWSRequestChHolder)getCurrentRowObject();
        String id = changeHolderTask.getId();
        if (changeHolderTask.getSendStatus()==0)
            return "<a href=\"changeHolderTask.do?delID="+ id + "\">" + user.getTransText("отменить") + "</a>";
        else
            return "";
    }
}

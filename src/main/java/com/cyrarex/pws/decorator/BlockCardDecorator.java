/*
 * Decorates a displaytag table of lost-card requests, marking rows whose send status is 0 and
 * rendering their status text and cancel link. Labels and link text are translated through the
 * PWSUser read from the session attribute "userPrinipal".
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestLostCard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class BlockCardDecorator extends TableDecorator {
    private static Log log = LogFactory.getLog(BlockCardDecorator.class);

    public String addRowClass() {

        // Send status 0 gets the CSS class "notSend"; any other status gets no extra class.
        if (((PWSRequestLostCard) getCurrentRowObject()).getSendStatus() == 0) {
            return "notSend";
        } else {
            return null;
        }

    }

    @Override
    public String addRowId() {

        if (((PWSRequestLostCard) getCurrentRowObject()).getSendStatus() == 0) {
            return "notSend";
        } else {
            // Rows with any other status keep displaytag's default row id.
            return super.addRowId();
        }

    }

    public String getSendStatus() {
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        String strNotSend = "Not sent";
        String strSend ="Sent";
        strNotSend = user.getTransText("Создана");
        strSend = user.getTransText("Отправлена");
        PWSRequestLostCard blockCardTask = (PWSRequestLostCard) getCurrentRowObject();
        int status = blockCardTask.getSendStatus();
        if (status == 0) {
            return strNotSend;
        } else {
            return strSend;
        }
    }

    public String getDeleteAction() {
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSRequestLostCard blockCardTask = (PWSRequestLostCard) getCurrentRowObject();
        String id = blockCardTask.getId();

        // Only status 0 requests get a cancel link to blockCard.do, with the request id as delID;
        // others get an empty cell.
        if (blockCardTask.getSendStatus() == 0) {
            return "<a href=\"blockCard.do?delID=" + id + "\">" + user.getTransText("отменить") + "</a>";
        } else {
            return "";
        }
    }


}

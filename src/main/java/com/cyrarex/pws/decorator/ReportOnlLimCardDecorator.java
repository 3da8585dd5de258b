/*
 * Translates the columns of a display-tag table of RequestOnlLimitCard rows through the session's
 * PWSUser (attribute "userPrinipal"). A numeric limit type becomes one of several fixed labels,
 * while the state and the cancel cause are translated as stored.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;

import org.displaytag.decorator.TableDecorator;

public class ReportOnlLimCardDecorator extends TableDecorator {
    public String getTypeLimit() {
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard) this.getCurrentRowObject();
        int typeLimit = requestOnlLimitCardLim.getTypeLimit();
        // Types 1, 2 and 3 each map to their own label; any other value, for example 0 or 4, falls
        // to the default label.
        switch (typeLimit) {
        case 1:
            return user.getTransText("по количеству");
        case 2:
            return user.getTransText("по сумме");
        case 3:
            return user.getTransText("по кошельку");
        default:
            return user.getTransText("не определено");
        }
    }

    public String getState() {
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard) this.getCurrentRowObject();
        // The state text comes from the row and is translated as it stands, like the cancel cause
        // below.
        return user.getTransText(requestOnlLimitCardLim.getState());
    }

    public String getCancelCauseName() {
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard) this.getCurrentRowObject();
        return user.getTransText(requestOnlLimitCardLim.getCancelCauseName());
    }
}

/*
 * Shows each holder-change request's state translated through the session user's getTransText,
 * using the raw state string as the translation key.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestChHolder;

import org.displaytag.decorator.TableDecorator;

public class ChangeHolderReportDecorator  extends TableDecorator {

    public String getState() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        PWSRequestChHolder task = (PWSRequestChHolder)getCurrentRowObject();
        return  user.getTransText(task.getState());
    }
}

/*
 * Returns the mapping's input forward unchanged and puts nothing into the request or session, so
 * the page configured as this action's input is shown as is.
 */
package com.cyrarex.pws.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewServiceSMSAction extends TemplateAction{

    @Override
    protected ActionForward loadPage(ActionMapping am, ActionForm af, HttpServletRequest req, HttpServletResponse res) throws Exception {
        return am.getInputForward();
    }
    
}

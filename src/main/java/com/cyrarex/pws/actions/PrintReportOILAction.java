/*
 * Shows the OIL report print page by forwarding directly to the mapping's input view.
 */
package com.cyrarex.pws.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * AC Print of ReportOIL
 */
public class PrintReportOILAction  extends TemplateAction  {
    
    /**
     * Neither the form nor the request is touched; the input view renders the printout from data
     * already available to it.
     */
    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
                                     HttpServletRequest req, HttpServletResponse res)
                                              throws Exception {
        return mapping.getInputForward();                
    }

}

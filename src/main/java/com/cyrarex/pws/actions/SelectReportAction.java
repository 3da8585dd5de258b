/*
 * Report-selection page action whose three hooks do no work of their own: loadPage and loadHandler
 * both return the mapping's input forward, and prepareData changes nothing on the form.
 */
package com.cyrarex.pws.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SelectReportAction extends TemplateAction {
    
    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Returns to the input page without reading the form or the request.
        return mapping.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res)
        throws Exception {
        return mapping.getInputForward();
    }

}

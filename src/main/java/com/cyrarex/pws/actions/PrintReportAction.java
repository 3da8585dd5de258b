/*
 * Prepares the transactions print page by putting every transaction held in the form into its page
 * list.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.forms.ReportTransactionsForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * AC ReportTransactions Print.
 */
public class PrintReportAction extends TemplateAction {
    
    /**
     * The whole transactions list becomes the page list with no slicing, unlike PoSAction's
     * subList paging, so the printout holds every row the form carries.
     */
    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
                                     HttpServletResponse res) throws Exception {
        ReportTransactionsForm form = (ReportTransactionsForm) actionForm;
        form.setTransactionsForPage(form.getTransactions());
        return mapping.getInputForward();
    }
}

/*
 * Prepares a transaction export by copying the form's full transaction list into its page list, so
 * the view that reads the page list gets every transaction. It then returns the input forward.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.forms.ReportTransactionsForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportReportAction extends TemplateAction {

  protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
    ReportTransactionsForm form = (ReportTransactionsForm) actionForm;
    form.setTransactionsForPage(form.getTransactions());
    return mapping.getInputForward();
  }
}

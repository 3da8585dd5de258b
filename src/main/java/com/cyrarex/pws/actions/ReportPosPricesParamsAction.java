/*
 * Shows the POS price parameter page without a report. The session's showDateBeginPrice flag,
 * stored by the report action and set to false when absent, is copied into the ReportPosPricesForm
 * so the option keeps its last value. showReportPosPrices is set to "false".
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.forms.ReportPosPricesForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportPosPricesParamsAction extends TemplateAction {


	@Override
	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,HttpServletResponse res) throws Exception {
        ReportPosPricesForm form=( ReportPosPricesForm) actionForm;
        if (req.getSession().getAttribute("showDateBeginPrice")==null) req.getSession().setAttribute("showDateBeginPrice", false);
        form.setShowDateBeginPrice(Boolean.parseBoolean(req.getSession().getAttribute("showDateBeginPrice").toString()));
        req.setAttribute("showReportPosPrices", "false");
		return mapping.getInputForward();
	}
	
}

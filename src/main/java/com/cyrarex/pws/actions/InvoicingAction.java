/*
 * Drives the invoice page. One Invoice per session is built on the first visit and kept in the
 * session attribute "invoice". Each request then applies the operation named by the "oper"
 * parameter. getInvoice sets the total from the form and forwards to the "invoice" view.
 * setOwnPayer and setOwnConsignee put the user's own company in that role. Any other or absent
 * operation returns to the input page.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.Invoice;
import com.cyrarex.pws.forms.InvoicingForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InvoicingAction extends BaseAction {
	private static final String GET_INVOICE = "invoice";

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PWSUser user = getUser(request);
		
		// A missing user and a user without invoice permission both raise
		// InsuffientRightsException before any work is done.
		if (user == null)
			throw new InsuffientRightsException();
		
		if (!user.isAllowCreateAllowInvoice())
			throw new InsuffientRightsException();

		log.info("InvoicingAction execute");
		
		try {
			checkAuthentication(request);

			// saveToken stores a fresh transaction token in the session for Struts
			// duplicate-submit checks.
			saveToken(request);

			InvoicingForm formAction = (InvoicingForm) form;
			log.info("InvoicingAction execute1");

			Invoice invoice = null;
			// The invoice is loaded, numbered and given one item only when none is cached. That
			// item is the simple-invoice service with unit "руб.", the VAT rate and quantity 1.
			// Later requests in the session reuse the same number and items.
			if (request.getSession().getAttribute("invoice") == null) {
				invoice = new Invoice(user.getClientId());
				invoice.loadInvoicingParams(user.getEmtId());

				invoice.generateInvoiceNum();

				invoice.addItem(invoice.getServiceForSimpleInvoice(), "руб.",
						invoice.getVatPercentage(), new BigDecimal("1"));

				request.getSession().setAttribute("invoice", invoice);
			} else {
				invoice = (Invoice) request.getSession().getAttribute("invoice");
			}
			if (request.getParameter("oper") != null) {
				if (request.getParameter("oper").equals("getInvoice")) {
					log.info("findForward(\"getInvoice\")");
					
					// A comma decimal is accepted, so "1234,50" becomes 1234.50 before
					// recalculation. A null or empty total sets zero without calling recalculate.
					if (!(formAction.getTotalToPay() == null || formAction.getTotalToPay().isEmpty())) {
						String totalStrWithPoint = formAction.getTotalToPay().replace(",", ".");
						// Text that is not a number makes BigDecimal throw NumberFormatException,
						// which the outer catch logs and rethrows.
						invoice.setTotalToPay(new BigDecimal(totalStrWithPoint));
						invoice.recalculate();
					} else {
						invoice.setTotalToPay(new BigDecimal(0));
					}
					
					return mapping.findForward(GET_INVOICE);
				} else if (request.getParameter("oper").equals("setOwnPayer")) {
					invoice.replaceCompanyPayer(user.getClientId());
					return mapping.getInputForward();
				} else if (request.getParameter("oper").equals(
						"setOwnConsignee")) {
					invoice.replaceCompanyConsignee(user.getClientId());
					return mapping.getInputForward();
				}
			}

			return mapping.getInputForward();
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
	}
}

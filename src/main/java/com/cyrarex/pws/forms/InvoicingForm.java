/*
 * Struts form holding the total to pay for an invoice, validated only when the request parameter
 * "oper" is "getInvoice". validate checks that the session invoice, if present, has all required
 * details for its own company, recipient, payer and consignee. It also checks that the total is a
 * non-negative amount with no more fraction digits than the user's cost decimal count. For any
 * other oper it returns an empty ActionErrors rather than null.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.Invoice;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class InvoicingForm extends ActionForm {

    private static Log log = LogFactory.getLog(InvoicingForm.class);

    /**
     * Kept as the raw typed text; it is parsed only in checkValue.
     */
    private String totalToPay;

    public String getTotalToPay() {
        return totalToPay;
    }

    public void setTotalToPay(String totalToPay) {
        this.totalToPay = totalToPay;
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        if (request.getParameter("oper") != null && request.getParameter("oper").equals("getInvoice")) {
            try {
                PWSUser user = (PWSUser) request.getUserPrincipal();

                // Without an invoice in the session, the details check is skipped and only the
                // total is validated.
                if (request.getSession().getAttribute("invoice") != null) {
                    Invoice invoice = (Invoice) request.getSession().getAttribute("invoice");
                    // Any single null among these fields yields one "result" error. If one of the
                    // company objects is itself null, the call throws, the catch below logs it,
                    // and the total is not checked.
                    if ((invoice.getCompanyOwn().getContractNum() == null)||(invoice.getCompanyOwn().getContractDate() == null)
                            ||(invoice.getCompanyRecipient().getName() == null)||(invoice.getCompanyRecipient().getAddress() == null)
                            ||(invoice.getCompanyRecipient().getInn() == null)||(invoice.getCompanyRecipient().getKpp() == null)
                            ||(invoice.getCompanyRecipient().getAccount() == null)||(invoice.getCompanyRecipient().getBankName() == null)
                            ||(invoice.getCompanyRecipient().getBik() == null)||(invoice.getCompanyRecipient().getCorrAccount() == null)
                            ||(invoice.getCompanyPayer().getName() == null)||(invoice.getCompanyPayer().getAddress() == null)
                            ||(invoice.getCompanyPayer().getInn() == null)||(invoice.getCompanyPayer().getKpp() == null)
                            ||(invoice.getCompanyConsignee().getName() == null) ||(invoice.getCompanyConsignee().getAddress() == null)
                            ||(invoice.getCompanyConsignee().getInn() == null)||(invoice.getCompanyConsignee().getKpp() == null)
                            ||(invoice.getCompanyRecipient().getPhone() == null)||(invoice.getCompanyRecipient().getFax() == null)
                            ||(invoice.getCompanyRecipient().getDirector() == null)||(invoice.getCompanyRecipient().getAccountantGeneral() == null)) {

                        errors.add("result", new ActionMessage("errorFormsArg0", user.getTransText("Невозможно сформировать счет, не заполнены необходимые реквизиты. Обратитесь к администратору.")));
                    }
                }

                if (getTotalToPay()!=null && !getTotalToPay().isEmpty()) {
                        // Always passes currency as true, so the cost decimal count sets the
                        // allowed fraction digits.
                        checkValue(errors, user, true, getTotalToPay(), "totalToPay");
                } else {
                    errors.add("totalToPay", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле", 1)));
                }


            } catch (Exception e){
                // Only the message is logged; the errors collected before the exception are
                // returned.
                log.error(e.getMessage());
            }
        }
        return errors;
    }

    /**
     * Replaces "," with ".", parses the value and truncates a copy with RoundingMode.DOWN to the
     * cost or amount decimal count. It rejects the input if truncation changed the value or the
     * value is negative. With 2 digits, "100,999" compares 100.999 with 100.99 and fails, and "-5"
     * fails. Unparsable text gets the same error, which ends with the raw input.
     */
    private void checkValue(ActionErrors errors, PWSUser user, Boolean currency, String totalToPay, String errorField) {
        String totalStrWithPoint = totalToPay.replace(",", ".");
        BigDecimal value;
        try {
            value = new BigDecimal(totalStrWithPoint);
            BigDecimal valueFmt = null;

            if (currency) {
                valueFmt = (new BigDecimal(totalStrWithPoint)).setScale(user.getCostDecimalCount(), RoundingMode.DOWN);
            } else {
                valueFmt = (new BigDecimal(totalStrWithPoint)).setScale(user.getAmountDecimalCount(), RoundingMode.DOWN);
            }
            if (valueFmt != null && value.compareTo(valueFmt) != 0) throw new NumberFormatException();
            if (value.doubleValue() < 0){
                throw new NumberFormatException();
            }

        } catch (NumberFormatException e) {
            String errMsg = user.getTransText("Неверное значение суммы", 1) + ": " + totalToPay;
            errors.add(errorField, new ActionMessage("errorFormsArg0", errMsg));
        }
    }
}

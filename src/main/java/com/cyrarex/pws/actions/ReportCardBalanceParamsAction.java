/*
 * Handles the parameter page of the card balance report. prepareData restores the show-sum flag
 * from the session, supplies the card list when needed and builds the export format choices once
 * per form. loadPage sets the card filter caption, parses and checks the balance period, and on
 * success stores the dates in the session under bdatecb and edatecb, where ReportCardBalanceAction
 * reads them. The request attribute showReportCardBalance is false on every error path and true
 * only after the dates pass, and a createRep value then picks the on-screen view or a PDF, Excel
 * or RTF export forward.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.forms.ReportCardBalanceForm;
import com.utils.common5.ADate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

public class ReportCardBalanceParamsAction extends TemplateAction {

    /**
     * Forward names in the action mapping; viewReport answers createRep=0, and the three export
     * forwards answer createRep=1 with export option 0, 1 or 2.
     */
    private static final String CREATE_REPORT_PDF = "createReportPdf";
    private static final String CREATE_REPORT_XLS = "createReportXls";
    private static final String CREATE_REPORT_RTF = "createReportRtf";    
    private static final String VIEW_REPORT = "viewReport";

    /**
     * prepare data for the page
     */
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        
        log.info("prepareData(");

        ReportCardBalanceForm form = (ReportCardBalanceForm) actionForm;
        // The show-sum flag is read back from the session, where ReportCardBalanceAction writes
        // it.
        form.setShowSum((Boolean) req.getSession().getAttribute("showSum"));
        // The card list is loaded only without popup selection and only if nothing earlier in the
        // request already set it.
        if (!this.getUser(req).isPopupCardSelection() && req.getAttribute("cards") == null) {
            req.setAttribute("cards", PWSDictionary.getCards(this.getUser(req)));
        }
        
        PWSUser user = this.getUser(req);
        // Export choices are built only when the form has none; their values 0, 1 and 2 are the
        // ones loadPage compares against exportOptionID.
        if (form.getExportOptions() == null) {
            ArrayList<LabelValueBean> exportOptions = new ArrayList<LabelValueBean>();
            exportOptions.add(new LabelValueBean(user.getTransText("Формат PDF, *.pdf"), "0"));
            exportOptions.add(new LabelValueBean(user.getTransText("Формат MS Excel, *.xls"), "1"));
            exportOptions.add(new LabelValueBean(user.getTransText("Формат MS Word, *.rtf"), "2"));
            
            form.setExportOptions(exportOptions);
        }

    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) {
        log.info("ReportCardBalanceParamsAction  loadPage");

        ReportCardBalanceForm form = (ReportCardBalanceForm) actionForm;

        // Set to false first, so every early return on a bad period leaves the report hidden.
        req.setAttribute("showReportCardBalance", "false");
        // In popup mode an empty filter means all cards and gets the getTransText text for "все"
        // as its caption; a single card is shown as is, and a comma-separated list of two or more
        // is captioned by getCardsCaption.
        if (this.getUser(req).isPopupCardSelection()) {
            form.setAllCards(form.getCardsForFilter().isEmpty());
            if (form.getCardsForFilter().isEmpty()) {
                form.setCardFilterCaption(this.getUser(req).getTransText("все"));
            } else {
                form.setCardFilterCaption(form.getCardsForFilter().split(",").length == 1 ? form.getCardsForFilter() : getCardsCaption(form.getCardsForFilter()));
            }
        }

        ActionMessages actionErrors = new ActionMessages();
        // Initialised to null because they are only assigned inside the try block.
        Date bDate = null;
        Date eDate = null;
        // Same period checks as the transaction report, but every failure logs the exception,
        // records the message under the periodError key and returns to the input page.
        try {
            // validate the period first, then parse the dates
            ADate.parse(form.getBdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
            ADate.parse(form.getEdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);

            try {
                bDate = ADate.parse(form.getBdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
            } catch (ParseException e) {
                log.error(e);
                actionErrors.add("periodError", new ActionMessage(
                    getUser(req)
                        .getTransText(
                                "Неправильно задан период: дата {0} не существует.",
                                1)
                        .replace("{0}", form.getBdatecb()), false));
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }

            try {
                eDate = ADate.parse(form.getEdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
            } catch (ParseException e) {
                log.error(e);
                actionErrors.add("periodError", new ActionMessage(
                    getUser(req)
                        .getTransText(
                                "Неправильно задан период: дата {0} не существует.",
                                1)
                        .replace("{0}", form.getEdatecb()), false));
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }

            if (bDate.after(eDate)) {
                actionErrors.add("periodError", new ActionMessage(
                    getUser(req)
                        .getTransText(
                                "Неправильно задан период: начало позднее чем окончание.",
                                1),
                    false));
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }
        } catch (Exception e) {
            log.error(e);
            actionErrors.add("periodError", new ActionMessage(
                getUser(req)
                        .getTransText(
                                "Неправильно задан период: неверно указано время.",
                                1),
                false));
            saveErrors(req, actionErrors);
            return mapping.getInputForward();
        }

        // With hidden times the end date moves to 23:59:59 so the whole last day counts.
        if (getUser(req).isHideTime()) {
            Calendar dt = Calendar.getInstance();
            dt.setTime(eDate);
            dt.set(Calendar.SECOND, 59);
            dt.set(Calendar.MINUTE, 59);
            dt.set(Calendar.HOUR_OF_DAY, 23);
            eDate = dt.getTime();
        }

        // Dates are stored only after all checks pass, so the balance action reads a checked
        // period.
        req.setAttribute("showReportCardBalance", "true");
        req.getSession().setAttribute("bdatecb", bDate);
        req.getSession().setAttribute("edatecb", eDate);

        // createRep=0 shows the report; createRep=1 maps export option 0, 1 or 2 to PDF, Excel or
        // RTF; anything else stays on the input page.
        if (req.getParameter("createRep") != null) {
            log.info(req.getParameter("createRep"));
            if (req.getParameter("createRep").equals("0")) {
                return mapping.findForward(VIEW_REPORT);
            } else if (req.getParameter("createRep").equals("1")) {
                if (form.getExportOptionID().equals("0")) {
                    log.info("pdf");
                    return mapping.findForward(CREATE_REPORT_PDF);
                } else if (form.getExportOptionID().equals("1")) {
                    log.info("xls");
                    return mapping.findForward(CREATE_REPORT_XLS);
                } else if (form.getExportOptionID().equals("2")) {
                    log.info("rtf");
                    return mapping.findForward(CREATE_REPORT_RTF);
                }
            }
        }        

        return mapping.getInputForward();

    }

}

/*
 * Builds the transaction report from the form's filters and the logged-in user's number formats,
 * then streams it as PDF, XLS or RTF when the request carries a typeRep parameter. Without that
 * parameter loadPage only returns the input forward, so the same action serves both the filter
 * page and the download. The RepTransactions object is set up entirely through setters, and
 * buildReport must run before any export call writes to the response stream.
 */
package com.cyrarex.pws.actions.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.ReportCardBalanceAction;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.forms.ReportTransactionsForm;
import com.cyrarex.pws.reports.RepTransactions;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RepTransactionsAction extends TemplateAction{
    private static Log log = LogFactory.getLog(ReportCardBalanceAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
                                     HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportTransactionsForm form = (ReportTransactionsForm) actionForm;
        PWSUser user = getUser(req);

        // The presence of typeRep, whatever its value, is what switches this request from showing
        // the page to producing a report.
        if (req.getParameter("typeRep") != null) {
            ServletOutputStream servletOutputStream = res.getOutputStream();
            // The report is given the web application's real root path and the user at
            // construction; the user is set again below through setUser.
            RepTransactions rep = new RepTransactions(req.getServletContext().getRealPath(""), user);
            rep.setBeginDate(form.getBdate());
            rep.setEndDate(form.getEdate());
            rep.setClientId(user.getClientId());
            rep.setUser(user);

            String cardId = form.getCardId();
            // An empty card field becomes "-1000", and any other value is trimmed, so " 123 "
            // becomes "123". getCardId must not return null here, because isEmpty is called on it
            // directly.
            if (cardId.isEmpty()) cardId = "-1000"; else cardId = cardId.trim();
            String cardsForFilter = "";
            // When the user selects cards through the popup, the card list stored on the user
            // replaces the form's single card id entirely.
            if (getUser(req).isPopupCardSelection()) {
                cardsForFilter = getUser(req).getCardsForFilterRepTrn();
            } else cardsForFilter = cardId;
            rep.setCardIds(cardsForFilter);

            rep.setTrTypeIds(form.getTransactionTypeIds());
            // Transaction types are passed twice: once as the form's bound value and once as the
            // raw request parameter text.
            rep.setTrTypeIdsReq(req.getParameter("transactionTypeIds"));
            rep.setServiceId(form.getServiceId());
            rep.setPosId(form.getPosId());
            rep.setCurrencyId(form.getCurrencyId());
            rep.setOrderReport(form.getOrderReport());
            rep.setShowIBS(form.getShowIBSTransactions());

            rep.setAmountFormat(user.getAmountNumberPattern());
            rep.setCostFormat(user.getCostNumberPattern());
            rep.setPriceFormat(user.getPriceNumberPattern());

            // Building must come first; each export method below only writes the already built
            // report to the stream.
            rep.buildReport();

            // A typeRep value other than pdf, xls or rtf sets no content type and writes no body,
            // but the stream is still flushed and closed below.
            if (req.getParameter("typeRep").equals("pdf")) {
                res.setContentType("application/pdf");
                res.setHeader("Content-Disposition", "inline; filename=repTransactions.pdf;");
                ServletOutputStream outputStream = res.getOutputStream();
                rep.exportReportToPdf(outputStream);
            } else if (req.getParameter("typeRep").equals("xls")) {
                res.setContentType("application/vnd.ms-excel");
                res.setHeader("Content-Disposition", "inline; filename=repTransactions.xls;");
                ServletOutputStream outputStream = res.getOutputStream();
                rep.exportReportToXls(outputStream);
            } else if (req.getParameter("typeRep").equals("rtf")) {
                res.setContentType("application/rtf");
                res.setHeader("Content-Disposition", "inline; filename=repTransactions.rtf;");
                ServletOutputStream outputStream = res.getOutputStream();
                rep.exportReportToRtf(outputStream);
            }
            // getOutputStream returns the same stream on repeated calls, so this flushes and
            // closes the stream the exporter wrote to and commits the response.
            servletOutputStream.flush();
            servletOutputStream.close();
            form.setTransactions(null);
        }

        // The input forward is returned even after the report has been streamed.
        return mapping.getInputForward();

    }
}

/*
 * Builds the transaction report for a user in a Struts action. prepareData fills the transaction
 * types, services and either the card list or the stored popup card filter, and settles the page
 * size. loadPage checks the filter inputs, works out which report sections to show, parses and
 * checks the period, and queries transactions, per-service sums and per-card totals; fillData then
 * cuts one page of transactions. The popup card filter travels from prepareData to loadPage on the
 * user object, so prepareData must have run for the current selection to be used. The period,
 * sums, totals and display flags go into the session so they outlast the request, and a createRep
 * value of 1 picks a PDF, Excel or RTF export forward by the form's export option.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.PWSTransaction;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.forms.ReportTransactionsForm;
import com.utils.common5.ADate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.displaytag.util.ParamEncoder;

/**
 * Class for work with Search transactions
 */
public class ReportAction extends TemplateAction {
    private static Log log = LogFactory.getLog(ReportAction.class);

    /**
     * Forward names looked up in the action mapping when an export is requested; exportOptionID
     * values 0, 1 and 2 select them in this order.
     */
    private static final String CREATE_REPORT_PDF = "createReportTransactionsPdf";
    private static final String CREATE_REPORT_XLS = "createReportTransactionsXls";
    private static final String CREATE_REPORT_RTF = "createReportTransactionsRtf";

    /**
     * Fills request attributes for the parameter page and normalises the card filter and row count
     * before loadPage uses them.
     */
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        log.debug("prepareData");
        ReportTransactionsForm form = (ReportTransactionsForm) actionForm;
        List<PWSDictionaryEntry> trTypes =
            PWSDictionary.getTransactionTypes(this.getUser(req));
        req.setAttribute("transactionTypes", trTypes);
        req.setAttribute("services", PWSDictionary.getServices(this.getUser(req)));
        
        // With popup card selection the chosen cards are kept on the user, where loadPage reads
        // them back; an empty selection is stored as -1000, the same value loadPage uses for an
        // empty card id. Without popup selection the full card list is offered instead.
        if (this.getUser(req).isPopupCardSelection()) {
            if (form.getCardsForFilter().isEmpty()) {
                this.getUser(req).setCardsForFilterRepTrn("-1000");
            } else {
                this.getUser(req).setCardsForFilterRepTrn(form.getCardsForFilter());
            }
        } else {
            req.setAttribute("cards", PWSDictionary.getCards(this.getUser(req)));
        }        

        // A form row count of 0 falls back to 20, but a numRows request parameter, when present,
        // wins over both; e.g. numRows=50 leaves 50 even if the form held 0.
        String numRows = req.getParameter("numRows");
        if (form.getNumRows().equals("0")) {
            form.setNumRows("20"); 
        }
            
        if (numRows != null) {
            form.setNumRows(numRows);
        }
        
    }
    
    /**
     * Runs on each report request, including paging and row-count changes, and returns either the
     * input page or an export forward.
     */
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest req, HttpServletResponse res) throws Exception {
    
        log.debug("loadHandler");
        ReportTransactionsForm form = (ReportTransactionsForm) actionForm;
        // A malformed card list, an order value outside the bounds 1 and 5 given to
        // ValidationUtils, or bad transaction type ids end the request with an exception rather
        // than a user message.
        if (!ValidationUtils.validateCardList(form.getCardsForFilter())
                || !ValidationUtils.validateInteger(form.getOrderReport(), 1, 5)
                || !ValidationUtils.validateIntegerArray(form.getTransactionTypeIds())) {
            log.error("Abnormal activity: Transactions");
            throw new Exception("Abnormal activity: Transactions");
        }

        req.setAttribute("showReport", "true");
        // Unchecked HTML checkboxes send no parameter, so absence means false; this is skipped
        // when numRows is present so that a row-count change keeps the flags already on the form.
        if (req.getParameter("numRows") == null) {
            form.setShowSum(req.getParameter("showSum") != null);
            form.setShowCardTotal(req.getParameter("showCardTotal") != null);
            form.setShowCardHolder(req.getParameter("showCardHolder") != null);
            form.setShowTransactions(req.getParameter("showTransactions") != null);
            form.setShowIBSTransactions(req.getParameter("showIBSTransactions") != null);
            form.setColorOverPetrolTank(req.getParameter("colorOverPetrolTank") != null);
            form.setShowRfidInfo(req.getParameter("showRfidInfo") != null);
        }
        // The simple report ignores the checkboxes and always shows transactions, service sums,
        // card totals and holders in order 1, without fuel-tank colouring or RFID data.
        if (!form.getExtendedReport()) {
            form.setColorOverPetrolTank(false);
            form.setShowTransactions(true);
            form.setShowSum(true);
            form.setShowCardTotal(true);
            form.setShowCardHolder(true);
            form.setShowRfidInfo(false);
            form.setOrderReport("1");
        }
        
        // Queries run only when the form holds no transactions and neither result list is a
        // request attribute; otherwise the block is skipped and fillData pages the list the form
        // already has.
        if (form.getTransactions() == null &&
                req.getAttribute("serviceSum") == null &&
                req.getAttribute("cardTotal") == null) {
            ActionMessages actionErrors = new ActionMessages();
            Date bDate;
            Date eDate;
            // Any exception from the first two parse calls, not only ParseException, reaches the
            // outer catch and yields the wrong-time message; the inner catches name the single
            // date that does not exist. Every failure saves the error and returns to
            // reportParams.do.
            try {
                // validate the period first, then parse the dates
                ADate.parse(form.getBdate(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
                ADate.parse(form.getEdate(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);

                try {
                    bDate = ADate.parse(form.getBdate(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
                } catch (ParseException e) {
                    actionErrors.add("perioderror", new ActionMessage(
                        getUser(req)
                            .getTransText(
                                    "Неправильно задан период: дата {0} не существует.",
                                    1)
                        .replace("{0}", form.getBdate()), false));
                    saveErrors(req, actionErrors);
                    return new ActionForward("/" + "reportParams" + ".do", false);
                }

                try {
                    eDate = ADate.parse(form.getEdate(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
                } catch (ParseException e) {
                    actionErrors.add("perioderror", new ActionMessage(
                        getUser(req)
                            .getTransText(
                                    "Неправильно задан период: дата {0} не существует.",
                                    1)
                        .replace("{0}", form.getEdate()), false));
                    saveErrors(req, actionErrors);
                    return new ActionForward("/" + "reportParams" + ".do", false);
                }

                // A start later than the end is rejected; equal instants pass because after() is
                // strict.
                if (bDate.after(eDate)) {
                    actionErrors.add("perioderror", new ActionMessage(
                        getUser(req)
                            .getTransText(
                                    "Неправильно задан период: начало позднее чем окончание.",
                                    1),
                        false));
                    saveErrors(req, actionErrors);
                    return new ActionForward("/" + "reportParams" + ".do", false);
                }
            } catch (Exception e) {
                actionErrors.add("perioderror", new ActionMessage(
                    getUser(req)
                        .getTransText(
                                "Неправильно задан период: неверно указано время.",
                                1),
                        false));
                saveErrors(req, actionErrors);
                return new ActionForward("/" + "reportParams" + ".do", false);
            }

            // When times are hidden the end date is parsed at midnight, so it is moved to 23:59:59
            // of that day to include the whole last day; e.g. an end entered as dd.MM.yyyy at
            // 00:00:00 becomes the same day at 23:59:59.
            if (getUser(req).isHideTime()) {
                Calendar dt = Calendar.getInstance();
                dt.setTime(eDate);
                dt.set(Calendar.SECOND, 59);
                dt.set(Calendar.MINUTE, 59);
                dt.set(Calendar.HOUR_OF_DAY, 23);
                eDate = dt.getTime();
            }

            req.getSession().setAttribute("bdate", bDate);
            req.getSession().setAttribute("edate", eDate);
            List<PWSTransaction> transactions;

            // An empty card id becomes -1000 and a non-empty one is trimmed; popup mode ignores it
            // and uses the filter prepareData stored on the user.
            String cardId = form.getCardId();
            if (cardId.isEmpty()) {
                cardId = "-1000";
            } else {
                cardId = cardId.trim();
            }

            String cardsForFilter = "";
            if (this.getUser(req).isPopupCardSelection()) {
                cardsForFilter = this.getUser(req).getCardsForFilterRepTrn();            
            } else {
                cardsForFilter = cardId;
            }

            // Users flagged by isLnr get the Lnr queries, which take no transaction type ids or
            // currency; the others also pass the raw transactionTypeIds request parameter
            // alongside the form's parsed ids.
            if (form.getShowTransactions()) {

                if (getUser(req).isLnr()) {
                    transactions = PWSTransaction.getLnrTransactions(cardsForFilter, form.getServiceId(),
                            form.getPosId(), bDate, eDate, getUser(req), form.getOrderReport(), form.getShowIBSTransactions());                
                } else {
                    transactions = PWSTransaction.getTransactions(cardsForFilter, form.getTransactionTypeIds(),
                            req.getParameter("transactionTypeIds"), form.getServiceId(), form.getPosId(), bDate, eDate,
                            form.getCurrencyId(), getUser(req), form.getOrderReport(), form.getShowIBSTransactions());                
                }
                
                // The full list and its size stay on the form; fillData cuts the visible page from
                // it.
                form.setTransactions(transactions);
                form.setTransactionsCount(transactions.size());            
            }
            if (form.getShowSum()) {
                List<Map> serviceSum;
                if (getUser(req).isLnr()) {
                    serviceSum = PWSTransaction
                                    .getLnrTransactionsServiceSum(cardsForFilter, form.getServiceId(),
                                        form.getPosId(), bDate, eDate, getUser(req), form.getShowIBSTransactions());                
                } else {
                    serviceSum = PWSTransaction
                                    .getTransactionsServiceSum(cardsForFilter, form.getTransactionTypeIds(),
                                        req.getParameter("transactionTypeIds"),
                                    form.getServiceId(), form.getPosId(), bDate, eDate, form.getCurrencyId(), getUser(req),                                        
                                    form.getShowIBSTransactions());                
                }
                
                // Service sums and card totals go to the session rather than the form, under the
                // keys serviceSum and cardTotal.
                req.getSession().setAttribute("serviceSum", serviceSum);

            }            

            if (form.getShowCardTotal()) {
                List<Map> cardTotal;

                // Card totals for Lnr users come from the Lnr query; others use
                // getOCTransactionsCardTotal with the same filters as the other sections, with the
                // card filter passed last.
                if (getUser(req).isLnr()) {
                    cardTotal = PWSTransaction
                            .getLnrTransactionsCardTotal(form.getServiceId(),
                                        form.getPosId(), bDate, eDate, getUser(req), cardsForFilter);
                    
                } else {
                    cardTotal = PWSTransaction
                            .getOCTransactionsCardTotal(form.getTransactionTypeIds(),
                                        req.getParameter("transactionTypeIds"),
                                    form.getServiceId(), form.getPosId(), bDate,
                                    eDate, form.getCurrencyId(), getUser(req), cardsForFilter);
                    
                }

                req.getSession().setAttribute("cardTotal", cardTotal);
            }
        } 
        // The page number comes from the displaytag parameter that ParamEncoder names for the
        // transactions table and the p parameter; it is null when no page was chosen.
        fillData(form, req.getParameter(
                new ParamEncoder("transactions").
                encodeParameterName("p")),
                getUser(req));
        // Display flags and the card selection mode are copied to the session so they outlast this
        // request alongside the report data.
        req.getSession().setAttribute("showSum", form.getShowSum());
        req.getSession().setAttribute("showCardHolder", form.getShowCardHolder());
        req.getSession().setAttribute("orderReport", form.getOrderReport());
        req.getSession().setAttribute("showTransactions", form.getShowTransactions());
        req.getSession().setAttribute("showIBSTransactions", form.getShowIBSTransactions());
        req.getSession().setAttribute("colorOverPetrolTank", form.getColorOverPetrolTank());
        req.getSession().setAttribute("showRfidInfo", form.getShowRfidInfo());
        req.getSession().setAttribute("allCards", form.getAllCards());
        
        // createRep=1 maps export option 0, 1 or 2 to PDF, Excel or RTF; any other value, or no
        // createRep, shows the input page.
        if (req.getParameter("createRep") != null) {
            log.info(req.getParameter("createRep"));
            if (req.getParameter("createRep").equals("1")) {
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
    
    /**
     * Cuts one page out of the form's transaction list: with 20 rows and page 3, firstRec is 40
     * and lastRec 60, and if only 45 transactions exist lastRec is clipped to 45, giving
     * subList(40, 45). With no list the page is set to null, and the page is a subList view backed
     * by the form's list.
     */
    private void fillData(ReportTransactionsForm form, String pageNum, PWSUser user) {
        int rn = Integer.parseInt(form.getNumRows());
        if (pageNum == null) {
            pageNum = "1";
        }
        int firstRec = (Integer.parseInt(pageNum) - 1) * rn;
        List<PWSTransaction> trnList = form.getTransactions();

        int lastRec = firstRec + rn;
        
        if (trnList == null) {
            form.setTransactionsForPage(null);
        } else {
            if (lastRec >= trnList.size()) {
                lastRec = trnList.size();
            }
            form.setTransactionsForPage(trnList.subList(firstRec, lastRec));
        }
    }
}

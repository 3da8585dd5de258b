/*
 * Builds the card balance report and streams it as PDF, XLS or RTF when the typeRep parameter is
 * present. The period comes from the session attributes bdatecb and edatecb, and the card filter
 * comes from the form. The client id, cardholder id, access scope and number patterns come from
 * the current user. buildReport always runs before the format branch writes to the response
 * stream. The method returns the mapping's input forward whether or not a report was written.
 */
package com.cyrarex.pws.actions.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.ReportCardBalanceAction;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.forms.ReportCardBalanceForm;
import com.cyrarex.pws.reports.RepCardBalance;

import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RepCardBalanceAction extends TemplateAction {
    private static Log log = LogFactory.getLog(ReportCardBalanceAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportCardBalanceForm form = (ReportCardBalanceForm) actionForm;

        PWSUser user = getUser(req);

        if(req.getParameter("typeRep") != null){

            log.error(mapping.getInputForward().getPath());
            ServletOutputStream servletOutputStream = res.getOutputStream();
            RepCardBalance rep = new RepCardBalance(req.getServletContext().getRealPath(""), user);

            rep.setBeginDate((Date)req.getSession().getAttribute("bdatecb"));
            rep.setEndDate((Date)req.getSession().getAttribute("edatecb"));
            rep.setClientId(user.getClientId());
            // The card filter comes from the popup selection field or the single card field,
            // depending on the user's setting. The value "-1000" is passed to the report as an
            // empty string.
            String cards = "";
            if (getUser(req).isPopupCardSelection())
                cards = form.getCardsForFilter();
            else
                cards = form.getCardId();
            if(cards.equals("-1000")){
                cards = "";
            }
            rep.setCardsId(cards);
            rep.setCardholderId(user.getCardholderId());
            // Passes 1 when the user may see all cards and 0 when access is limited to the user's
            // own cards.
            Integer aFullAccess = user.accessOwnCardsOnly() ? 0 : 1;
            rep.setIsFullAccess(aFullAccess);
            rep.setAmountFormat(user.getAmountNumberPattern());

            rep.setCostFormat(user.getCostNumberPattern());

            // The report is built for any typeRep value. A value other than pdf, xls or rtf builds
            // it but exports nothing.
            rep.buildReport();
            if(req.getParameter("typeRep").equals("pdf")){
                res.setContentType("application/pdf");
                // "inline" asks the browser to display the file rather than save it. The filename
                // is only a hint for saving.
                res.setHeader("Content-Disposition","inline; filename=repCardBalance.pdf;");
                ServletOutputStream outputStream = res.getOutputStream();
                rep.exportReportToPdf(outputStream);
            }
            else if(req.getParameter("typeRep").equals("xls")){
                res.setContentType("application/vnd.ms-excel");
                res.setHeader("Content-Disposition","inline; filename=repCardBalance.xls;");
                ServletOutputStream outputStream = res.getOutputStream();
                rep.exportReportToXls(outputStream);
            }
            else if(req.getParameter("typeRep").equals("rtf")){
                res.setContentType("application/rtf");
                res.setHeader("Content-Disposition","inline; filename=repCardBalance.rtf;");
                ServletOutputStream outputStream = res.getOutputStream();
                rep.exportReportToRtf(outputStream);
            }

            // Flushes and closes the output stream obtained before the report was built.
            servletOutputStream.flush();
            servletOutputStream.close();
        }


        return mapping.getInputForward();
    }
}

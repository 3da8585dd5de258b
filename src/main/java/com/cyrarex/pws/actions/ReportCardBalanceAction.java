/*
 * Loads card balances and per-service balance sums for the selected cards over the period that
 * ReportCardBalanceParamsAction stores in the session under bdatecb and edatecb, so that action
 * must have run first for the dates to be set. Results and the showSum flag go into the session
 * and the input page is returned.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSCardBalance;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.forms.ReportCardBalanceForm;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class for the report of balances on cards
 */
public class ReportCardBalanceAction extends TemplateAction {
    private static Log log = LogFactory.getLog(ReportCardBalanceAction.class);
    
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest req, HttpServletResponse res) throws Exception {
    
        ReportCardBalanceForm form = (ReportCardBalanceForm) actionForm;
        // An invalid card list ends the request with an exception before any query runs.
        if (!ValidationUtils.validateCardList(form.getCardsForFilter())) {
            log.error("Abnormal activity: Balances on cards");
            throw new Exception("Abnormal activity: Balances on cards");
        }
        try {
            String cards = "";
            // Popup selection uses the form's filter string, otherwise the single card id; the
            // all-cards marker -1000 is turned into an empty string before the queries.
            if(this.getUser(req).isPopupCardSelection()){
                cards = form.getCardsForFilter();
            } else {
                cards = form.getCardId();
            }
            
            if (cards.equals("-1000")) {
                cards = "";
            }

            List<PWSCardBalance> cardBalance = PWSCardBalance.getPWSCardBalance(cards, 
                    (Date) req.getSession().getAttribute("bdatecb"), (Date) req.getSession().getAttribute("edatecb"), this.getUser(req));
            req.getSession().setAttribute("cardBalance", cardBalance);
            List<PWSCardBalance> serviceSum =  PWSCardBalance.getPWSCardBalanceServiceSum(cards, 
                    (Date) req.getSession().getAttribute("bdatecb"), (Date) req.getSession().getAttribute("edatecb"), this.getUser(req));
            log.info(serviceSum.size());
            req.getSession().setAttribute("serviceSum", serviceSum);
            req.getSession().setAttribute("showSum", form.getShowSum());            

        } catch (Exception e) {
            log.error(e);
        }
        return mapping.getInputForward();
    }
}

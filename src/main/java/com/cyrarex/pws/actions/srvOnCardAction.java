/*
 * Prepares a Struts page for one card service: it puts the holder's cards and the selected card's
 * services into the request. It then splits the purse limit string for the chosen card and service
 * into form fields, and fills the date field with today's date at midnight. The page load itself
 * just forwards to the input page.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.utils.common5.ADate;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class srvOnCardAction extends TemplateAction{

    private static Log log = LogFactory.getLog(ReportCardBalanceAction.class);
 
    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        log.debug("----------srvOnCardAction: prepareData");
        DynaActionForm form = (DynaActionForm) actionForm;
        
        req.setAttribute("cards", PWSDictionary.getOnceCardsWithHolder(this.getUser(req), true));
        // The card and service ids come from the submitted form, so the services and the limit
        // follow the current selection.
        req.setAttribute("servicesOnCard", PWSDictionary.getServicesOnCard(this.getUser(req), form.getString("cardId")));
        String purseLimit = this.getUser(req).getPurseLimit(form.getString("cardId"), form.getString("serviceId"));
        
        log.debug(purseLimit);
        // The limit string holds "quota=...qtype=...qkind=...isCurr=...schemeName=..." fields in this order.
        form.set("limitQuota", purseLimit.substring(purseLimit.indexOf("quota=")+6, purseLimit.indexOf("qtype=")));
        // Each field runs from just after its key to the next key; for
        // "quota=500qtype=Dqkind=1isCurr=0schemeName=S", the quota is "500". A missing key makes
        // indexOf return -1, and substring then throws. The quota type is passed through
        // translation, while the other fields are copied as they are.
        form.set("limitQtype", this.getUser(req).getTransText(purseLimit.substring(purseLimit.indexOf("qtype=")+6, purseLimit.indexOf("qkind="))));
        form.set("limitQkind", purseLimit.substring(purseLimit.indexOf("qkind=")+6, purseLimit.indexOf("isCurr=")));
        
        form.set("isCurr", purseLimit.substring(purseLimit.indexOf("isCurr=")+7, purseLimit.indexOf("schemeName=")));
        // The same currency flag goes both into the form and into the request as "is_currency".
        req.setAttribute("is_currency", purseLimit.substring(purseLimit.indexOf("isCurr=")+7, purseLimit.indexOf("schemeName=")));
        
        // Seconds, minutes and hours are zeroed, so the date shown is the start of today, for
        // example 00:00 on the current day; milliseconds are left as they are.
        Calendar dateNow = Calendar.getInstance();
        dateNow.set(Calendar.SECOND, 0);
        dateNow.set(Calendar.MINUTE,0);
        dateNow.set(Calendar.HOUR_OF_DAY,0);
        form.set("dateOILcb", ADate.getStringValue(dateNow.getTime()));                
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
                HttpServletRequest req, HttpServletResponse res)  throws Exception {
        log.debug("----------srvOnCardAction: loadPage");
        return mapping.getInputForward();
    }
}

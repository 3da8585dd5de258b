/*
 * Struts action for a page where the user builds requests to change a card's limit, queues them
 * and sends them. prepareData fills the request with the card and service lists and parses hint
 * values out of the purse-limit string into the form. loadPage gives the date field a default of
 * today's midnight and can remove one queued request. loadHandler either checks the date and value
 * and queues a request through the user's task-to-send object, showing a message for its result
 * code, or sends every queued request. The queued list is the state these methods share, and
 * prepareData also copies it into the session.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.utils.common5.ADate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class createOILAction extends TemplateAction {

    
    /**
     * One logger for the class, used for the debug lines written when loadPage and loadHandler
     * start.
     */
    private static Log log = LogFactory.getLog(createOILAction.class);
 
    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        DynaActionForm form = (DynaActionForm) actionForm;
        
        // -----------------------------------------------------------
        // инициализация списков, хранящихся в request
        // -----------------------------------------------------------
		if(!getUser(req).isPopupCardSelection()){
			// The full card list is put into the request only when the user does not choose cards
			// through a popup.
			req.setAttribute("cards", PWSDictionary.getOnceCardsWithHolder(getUser(req), true));
		}
        // The services depend on the card chosen in the form, so an empty or changed cardId
        // changes this list.
        req.setAttribute("servicesOnCard",
                PWSDictionary.getServicesOnCard(getUser(req),
                        form.getString("cardId")));

        // -----------------------------------------------------------
        // значения для встроенной шпаргалки
        // -----------------------------------------------------------
        String fullLimit = getUser(req).getPurseLimit(
                form.getString("cardId"),form.getString("serviceId"));
        /*=1.00 max_quota=0                     isCurr=false
          schemeType=SessionLimitsCheck.ONCE    schemeName=  */
        String maxMsg = fullLimit.substring(fullLimit.indexOf("max_quota=")+10, fullLimit.indexOf("schemeType="));
        // When the maximum is exactly "0", a translated note that only a decrease is allowed
        // replaces it.
        if (maxMsg.equals("0")) maxMsg = getUser(req).getTransText("Доступно только уменьшение");
        // Each value is cut from just after its key (the key lengths 6, 7 and 10 are added to the
        // index) up to the start of the next key. The keys must therefore come in this order, and
        // a missing key makes substring throw. The quota is shown followed by the maximum note in
        // parentheses.
        form.set("limitQuota", fullLimit.substring(fullLimit.indexOf("quota=")+6, fullLimit.indexOf("qtype="))+" ("+maxMsg+")");
        form.set("limitQtype", getUser(req).getTransText(fullLimit.substring(fullLimit.indexOf("qtype=")+6, fullLimit.indexOf("qkind="))));
        form.set("limitQkind", fullLimit.substring(fullLimit.indexOf("qkind=")+6, fullLimit.indexOf("isCurr=")));
        form.set("isCurr", fullLimit.substring(fullLimit.indexOf("isCurr=")+7, fullLimit.indexOf("schemeName=")));
        // The same isCurr text goes into the form and into a request attribute that the page
        // reads.
        req.setAttribute("is_currency", fullLimit.substring(fullLimit.indexOf("isCurr=")+7, fullLimit.indexOf("schemeName=")));
        
        
        // The session holds the user's queued request list, which the page uses to show pending
        // requests.
        req.getSession().setAttribute("reqsOILtoSend", getUser(req).getTaskToSend().getOilTaskList()); 
        
    }
    
    
    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        log.debug("----------createOILAction: loadPage");
        DynaActionForm form = (DynaActionForm)actionForm;
        // An empty date means a first load. The date defaults to today with hours, minutes and
        // seconds set to zero, and sending is switched off.
        if (form.get("dateOILcb").equals("")){
            Calendar dateNow = Calendar.getInstance();
            dateNow.set(Calendar.SECOND, 0);
            dateNow.set(Calendar.MINUTE, 0);
            dateNow.set(Calendar.HOUR_OF_DAY, 0);
            form.set("dateOILcb", ADate.getStringValue(dateNow.getTime()));
            form.set("sendOC", false);
        }
        //удаление
        String delOIL = req.getParameter("delOIL");
        if (delOIL!=null) {
            // delOIL identifies one queued request, which is removed before the input page is
            // shown again.
            getUser(req).getTaskToSend().deleteOil(delOIL);
        }
        
        return mapping.getInputForward();
    }
    
    
    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        log.debug("----------createOILAction: loadHandler");
    
        ActionMessages actionErrors = new ActionMessages();
        DynaActionForm form = (DynaActionForm)actionForm;
        // A checkbox left unchecked sends no parameter, so the flag is true only when the
        // parameter is present.
        form.set("sendOC", req.getParameter("sendOC")!=null);
        boolean isSubmit = false;
        // Only submit=1 creates a request. Any other request goes to the send-all branch.
        if (req.getParameter("submit")!=null) isSubmit = req.getParameter("submit").equals("1");
        
        if (isSubmit) {
            
            // -----------------------------------------------------------
            // проверка форматов и заданных диапазонов значений
            // -----------------------------------------------------------
            Date dateOIL = null;
            // The limit is 23:59:59 of the day before today. For a page used on the 10th, the
            // limit is the 9th at 23:59:59, so a date of the 10th (midnight) passes and the 9th
            // fails. On the 1st, day 0 rolls back to the last day of the previous month because
            // Calendar is lenient by default.
            Calendar dateNow = Calendar.getInstance();
            dateNow.set(Calendar.SECOND, 59);
            dateNow.set(Calendar.MINUTE, 59);
            dateNow.set(Calendar.HOUR_OF_DAY, 23);
            dateNow.set(Calendar.DAY_OF_MONTH, dateNow.get(Calendar.DAY_OF_MONTH) - 1);
            try {
                // Any exception from this first parse goes to the outer catch with the wrong-time
                // message. A ParseException from the second parse gives the date-does-not-exist
                // message instead.
                ADate.parse(form.getString("dateOILcb"), "dd.MM.yyyy", true);
                try {
                    dateOIL = ADate.parse(form.getString("dateOILcb"), "dd.MM.yyyy");
                }
                catch (ParseException pe) {
                    actionErrors.add("dateOILcb",
                            new ActionMessage(getUser(req).getTransText("Неправильно задана дата: дата {0} не существует.", 1).replace("{0}",form.getString("dateOILcb")), false));
                    saveErrors(req, actionErrors);
                    return mapping.getInputForward();
                }
                if (dateOIL.before(dateNow.getTime())) {
                    actionErrors.add("dateOILcb",
                            new ActionMessage(getUser(req).getTransText("Неправильно задана дата начала действия ОИЛ.",1), false));
                    saveErrors(req, actionErrors);
                    return mapping.getInputForward();
                }
            }
            catch (Exception e) {
                actionErrors.add("dateOILcb",
                        new ActionMessage(getUser(req).getTransText("Неправильно задана дата: неверно указано время.", 1), false));
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }
            
            // The checked date is kept in the session for later requests.
            req.getSession().setAttribute("dateOILcb", dateOIL);
            
            // значение флага отправки заявки на изменение лимита в ЦОК
            int canSendOCImm = getUser(req).getCanSendOCImm();
            int sendOC = 0;
            
            // Setting 0 uses the user's checkbox, 1 never sends and 2 always sends. Any other
            // value leaves sendOC at 0.
            if ((canSendOCImm==0)) sendOC = ((Boolean)form.get("sendOC")).booleanValue()?1:0;
            if (canSendOCImm==1) sendOC = 0;
            if (canSendOCImm==2) sendOC = 1;
            
            // добавление значения в список
            String valueOILStr = form.getString("valueOIL");
                   // A decimal comma is accepted by turning it into a point. Double.parseDouble
                   // throws NumberFormatException on other malformed input, and that is reported
                   // as a form error.
                   valueOILStr = valueOILStr.replace(",", ".");
            double valueOIL;
            try {
                valueOIL = Double.parseDouble( valueOILStr );
            }
            catch (NumberFormatException nfe) {
                actionErrors.add("valueOIL",
                        new ActionMessage(getUser(req).getTransText("Неправильно задано значение лимита.", 1), false));
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }
            // Result 0 means the request was created. -2 means a previous request is not yet
            // confirmed, and -1 is a general failure. Any other code shows no message.
            int result = getUser(req).getTaskToSend().addOIL(
                    form.getString("cardId"), 
                    form.getString("serviceId"), 
                    valueOIL, 
                    dateOIL, 
                    sendOC); 
            if (result == 0){
                String resultMsg = "";
                if (sendOC == 0){
                    resultMsg = "Заявка на изменение лимита создана. После проверки не забудьте отправить заявки.";
                } else {
                    resultMsg = "Заявка на изменение лимита создана и отправлена.";
                }
                // Success is stored as a global message with saveMessages, so the page shows it
                // apart from field errors.
                actionErrors.add("org.apache.struts.action.GLOBAL_MESSAGE",
                        new ActionMessage(getUser(req).getTransText(resultMsg),false));
                saveMessages(req, actionErrors);
            }
            else {
                if ( result == -2){
                    actionErrors.add("result",
                            new ActionMessage(getUser(req).getTransText("Заявка на ОИЛ не создана: не подтверждена предыдущая заявка на ОИЛ"),false));
                    saveErrors(req, actionErrors);
                } else if ( result == -1){
                    actionErrors.add("result",
                            new ActionMessage(getUser(req).getTransText("Ошибка при создании заявки. Заявка не создана."),false));
                    saveErrors(req, actionErrors);
                }
            }
        }
        else {
            //отправка всех
            String sendAll = req.getParameter("sendAll");
            if (sendAll!=null) {
                // sendAll is read only when the request is not a submit, so one request cannot
                // both create a request and send everything.
                getUser(req).getTaskToSend().sendAllOil();
            }
        }
        // Both branches expose the checkbox state so the page can draw it again.
        req.setAttribute("sendOC", form.get("sendOC"));
        
        return mapping.getInputForward();
    }

}

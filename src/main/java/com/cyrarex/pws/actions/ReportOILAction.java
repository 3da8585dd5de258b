/*
 * Builds the OIL report. prepareData picks the card list from request parameters, validates it and
 * saves it on the user as the OIL filter whether or not popup selection is on, then puts the state
 * and service dictionaries into the request. loadPage checks the period and the state selection
 * the same way as the DR report, returning to /reportOILParams.do with an error on failure. On
 * success it stores the dates and the matching OIL request rows in the session. Unlike the DR
 * report, it computes no totals and passes no change type.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.PWSRequestOIL;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.forms.reportOILForm;
import com.utils.common5.ADate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ReportOILAction extends TemplateAction{
	
    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception {
    	//автоматически сохраняет выбранные ранее заказчики с формы фильтра
        String cardsForFilter = "";
        	// The caption wins only when it differs from cardsForFilter, is present and has no
        	// comma. For example, caption "7" with cardsForFilter "7,9" gives "7"; caption "7,9"
        	// keeps cardsForFilter.
        	cardsForFilter = (!req.getParameter("cardsForFilter").equals(req.getParameter("cardFilterCaption")) 
            		&&req.getParameter("cardFilterCaption") != null && !req.getParameter("cardFilterCaption").contains(",")) ?
        			req.getParameter("cardFilterCaption") : req.getParameter("cardsForFilter");
            // Failing validation logs and throws before the list reaches the user object.
            if (!ValidationUtils.validateCardList(cardsForFilter) ) {
                log.error("Abnormal activity: Report DR");
                throw new Exception("Abnormal activity: Report DR");
            }
        // Stored even when popup selection is off; loadPage reads it back only in popup mode.
        getUser(req).setCardsForFilterRequestOIL(cardsForFilter);
        List<PWSDictionaryEntry> rsStates = PWSDictionary.getrequestStates(getUser(req));
        req.setAttribute("requestStates", rsStates);
        req.setAttribute("services", PWSDictionary.getServices(getUser(req)));
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,HttpServletRequest req, HttpServletResponse res) throws Exception {
        reportOILForm form = (reportOILForm) actionForm;
        ActionMessages actionErrors = new ActionMessages();
        Date bDate = null, eDate = null;
        try {
            // The pattern is date-only when the user hides times. Anything these calls throw
            // reaches the outer catch and gives the wrong-time message, while a ParseException
            // from the plain parses below names the nonexistent date.
            ADate.parse(form.getBdateoil(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
            ADate.parse(form.getEdateoil(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
            try {
                bDate = ADate.parse(form.getBdateoil(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
            } catch (ParseException e) {
                // The {0} placeholder is replaced by the raw begin-date string from the form.
                actionErrors.add("periodError",
                        new ActionMessage(getUser(req).getTransText("Неправильно задан период: дата {0} не существует.",1)
                        		.replace("{0}", form.getBdateoil()), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportOILParams.do", false);
            }
            try {
                eDate = ADate.parse(form.getEdateoil(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
            } catch (ParseException e) {
                actionErrors.add("periodError",
                        new ActionMessage(getUser(req).getTransText("Неправильно задан период: дата {0} не существует.",1)
                        		.replace("{0}", form.getEdateoil()), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportOILParams.do", false);
            }
            // Equal begin and end dates pass; only a begin strictly later than the end is
            // rejected.
            if (bDate.after(eDate)) {
                actionErrors.add("periodError",
                        new ActionMessage(getUser(req).getTransText("Неправильно задан период: начало позднее чем окончание.",1), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportOILParams.do", false);
            }
            //Если форма передала -1 вместо массива со списком значений, значит ничего не выбрано в интерфейсе
            if (form.getRequestStateIds() != null && form.getRequestStateIds().length == 1 && form.getRequestStateIds()[0].equals("-1")) {
                // Only a lone "-1" is rejected; "-1" together with other ids passes, as does a
                // null array.
                actionErrors.add("stateError", new ActionMessage(getUser(req).getTransText("Не выбрано ни одного состояния заявок.",1), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportOILParams.do", false);
            }
        } catch (Exception e) {
            // Any other exception from the block is reported as a wrong-time error.
            actionErrors.add("periodError",
                    new ActionMessage(getUser(req).getTransText("Неправильно задан период: неверно указано время.",1), false));
            saveErrors(req, actionErrors);
            return new ActionForward("/reportOILParams.do", false);
        }
        // Tells the page to show the report section.
        req.setAttribute("showReportOIL", "true");
        
        req.getSession().setAttribute("bdateoil",bDate);
        // Both dates go to the session before the end-of-day adjustment below, so with hidden
        // times the session end date is midnight while the query gets 23:59:59.
        req.getSession().setAttribute("edateoil",eDate);
        
        if (getUser(req).isHideTime()){
            // A date-only end parses to 00:00:00; moving it to 23:59:59 makes the whole last day
            // searchable.
            Calendar dt = Calendar.getInstance();
            dt.setTime(eDate);
            dt.set(Calendar.SECOND, 59);
            dt.set(Calendar.MINUTE, 59);
            dt.set(Calendar.HOUR_OF_DAY, 23);
            eDate = dt.getTime();
        }
        
        String[] selectedIds = form.getRequestStateIds();
        
        List<PWSDictionaryEntry> rsStates = PWSDictionary.getrequestStates(getUser(req));
        
        // With no state submitted, all states plus "-1" are selected. The query reads
        // form.getRequestStateIds() afterwards, so it gets the filled array.
        if (selectedIds.length == 0){
            selectAllrequestStates(actionForm,rsStates);
        }
        
      //автоматически сохраняет выбранные заказчики с формы фильтра
        String cardsForFilter = "";
        // Popup mode uses the list prepareData saved on the user; otherwise the single card id
        // from the form is used.
        if(getUser(req).isPopupCardSelection()) cardsForFilter = getUser(req).getCardsForFilterRequestOIL();
        else cardsForFilter = form.getCardId();
       
        // The query receives the adjusted end date and the sort order chosen in the form.
        List<PWSRequestOIL> requestsOIL = PWSRequestOIL.getrequestsOIL(
        		cardsForFilter,
	    		form.getRequestStateIds(), 
	    		form.getServiceId(), 
	    		bDate, 
	    		eDate, 
	    		getUser(req), 
	    		form.getOrderReportOIL());
        req.getSession().setAttribute("requestsOIL", requestsOIL);
        
        return mapping.getInputForward();
    }

    /**
     * Fills the form with every state id followed by "-1" for the no-status entry. With two states
     * the result is {id1, id2, "-1"}.
     */
    private void selectAllrequestStates(ActionForm actionForm, List<PWSDictionaryEntry> rsStates){
        reportOILForm form = (reportOILForm) actionForm;
        String[] selectedIds = new String[rsStates.size()+1];
        for(int i = 0; i < rsStates.size(); i++){
            selectedIds[i] = rsStates.get(i).getId();
        }
        //выберем и пункт "без статуса"
        selectedIds[rsStates.size()] = "-1";
        //сохраняем массив со всеми локальными айди всех статусов заявок плюс -1
        form.setRequestStateIds(selectedIds);
    }
}

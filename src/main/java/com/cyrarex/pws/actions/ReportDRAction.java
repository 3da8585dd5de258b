/*
 * Builds the DR report. prepareData puts the request-state and service dictionaries into the
 * request. When the user picks cards through a popup, it also validates the chosen card list and
 * keeps it on the user object; otherwise it puts the card list into the request. loadPage parses
 * and checks the period and the state selection, and on any problem sends the user back to
 * /reportDRParams.do with an error message. On success it stretches the end date to the day's end
 * when times are hidden, then stores the dates, the matching request rows and their totals in the
 * session. In popup mode loadPage reads the card list that prepareData saved on the user.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.PWSRequestDR;
import com.cyrarex.pws.blogic.TotalRequestDR;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.forms.reportDRForm;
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

public class ReportDRAction extends TemplateAction {

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        List<PWSDictionaryEntry> rsStates = PWSDictionary.getrequestStates(getUser(req));
        req.setAttribute("requestStates", rsStates);
        req.setAttribute("services", PWSDictionary.getServices(getUser(req)));
        //автоматически сохраняет выбранные ранее заказчики с формы фильтра
        String cardsForFilter = "";
        if (getUser(req).isPopupCardSelection()) {
            // Takes the caption only when it differs from cardsForFilter, is present and holds a
            // single value without a comma. For example, cardsForFilter "12,15" with caption "12"
            // gives "12", while caption "12,15" falls back to cardsForFilter.
            if(!req.getParameter("cardsForFilter").equals(req.getParameter("cardFilterCaption"))&&req.getParameter("cardFilterCaption") != null && !req.getParameter("cardFilterCaption").contains(",")){
                    cardsForFilter = req.getParameter("cardFilterCaption");
                } else {
                    cardsForFilter = req.getParameter("cardsForFilter");
                }
            // A list that fails validation is logged and aborts the request with an exception, so
            // it is never stored on the user.
            if (!ValidationUtils.validateCardList(cardsForFilter) ) {
                log.error("Abnormal activity: Report DR");
                throw new Exception("Abnormal activity: Report DR");
            }
            // Kept on the user so that loadPage and the parameters page, which read it back, see
            // this selection.
            getUser(req).setCardsForFilterRequestDR(cardsForFilter);
        }
        else req.setAttribute("cards", PWSDictionary.getWorkCardsWithHolder(getUser(req)));
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,HttpServletRequest req, HttpServletResponse res) throws Exception {
        reportDRForm form = (reportDRForm) actionForm;
        ActionMessages actionErrors = new ActionMessages();
        // Both dates stay null until parsed; every failure path below returns before they are
        // used.
        Date bDate = null, eDate = null;
        try {
            // The pattern is date-only when the user hides times, otherwise date plus HH:mm:ss.
            // These parse calls with the extra true argument are only inside the outer try, so
            // anything they throw lands in the final catch and gives the wrong-time message. A
            // ParseException from the plain parses below instead gives the message naming the date
            // that does not exist.
            ADate.parse(form.getBdatedr(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
            ADate.parse(form.getEdatedr(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
            try {
                bDate = ADate.parse(form.getBdatedr(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
            } catch (ParseException e) {
                // The {0} placeholder in the translated text is replaced by the raw begin-date
                // string from the form.
                actionErrors.add("periodError",
                        new ActionMessage(getUser(req).getTransText("Неправильно задан период: дата {0} не существует.", 
                        		1).replace("{0}", form.getBdatedr()), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportDRParams.do", false);
            }
            try {
                eDate = ADate.parse(form.getEdatedr(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
            } catch (ParseException e) {
                // Same message as for the begin date, this time naming the end-date string.
                actionErrors.add("periodError",
                        new ActionMessage(getUser(req).getTransText("Неправильно задан период: дата {0} не существует.", 
                        		1).replace("{0}", form.getEdatedr()), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportDRParams.do", false);
            }
            // Equal begin and end dates pass; only a begin strictly later than the end is
            // rejected.
            if (bDate.after(eDate)) {
                actionErrors.add("periodError",
                        new ActionMessage(getUser(req).getTransText("Неправильно задан период: начало позднее чем окончание.", 
                        		1), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportDRParams.do", false);
            }

            //Если форма передала -1 вместо массива со списком значений, значит ничего не выбрано в интерфейсе
            if (form.getRequestStateIds() != null && form.getRequestStateIds().length == 1 && form.getRequestStateIds()[0].equals("-1")) {
                // Only a lone "-1" is rejected. A "-1" among other ids, as selectAllrequestStates
                // builds it, passes, and so does a null array.
                actionErrors.add("stateError", new ActionMessage(getUser(req).getTransText("Не выбрано ни одного состояния заявок.", 
                		1), false));
                saveErrors(req, actionErrors);
                return new ActionForward("/reportDRParams.do", false);
            }
        } catch (Exception e) {
            // Any other exception raised in the block, including from the first parse calls, is
            // reported as a wrong-time error.
            actionErrors.add("periodError",
                    new ActionMessage(getUser(req).getTransText("Неправильно задан период: неверно указано время.", 
                    		1), false));
            saveErrors(req, actionErrors);
            return new ActionForward("/reportDRParams.do", false);
        }
        //если помечена галочка "без времени" то искать до конца последней минуты дня, а не до начала этого дня
        if (getUser(req).isHideTime()){
            // A date-only entry parses to 00:00:00 of that day. Setting 23:59:59 keeps the last
            // day inside the range instead of cutting it off at its start.
            Calendar dt = Calendar.getInstance();
            dt.setTime(eDate);
            dt.set(Calendar.SECOND, 59);
            dt.set(Calendar.MINUTE, 59);
            dt.set(Calendar.HOUR_OF_DAY, 23);
            eDate = dt.getTime();
        }
        // Tells the page to show the report section; the parameters action sets the same attribute
        // to "false".
        req.setAttribute("showReportDR", "true");
        //берем даты из формы
        req.getSession().setAttribute("bdatedr",bDate);
        // Stored after the end-of-day adjustment, so with hidden times the session holds 23:59:59
        // of the last day.
        req.getSession().setAttribute("edatedr",eDate);
        String[] selectedIds = form.getRequestStateIds();

            List<PWSDictionaryEntry> rsStates = PWSDictionary.getrequestStates(getUser(req));
            // With no state submitted, everything is selected. The calls below re-read
            // form.getRequestStateIds() rather than selectedIds, so they see the filled array.
            if(selectedIds.length == 0){
                selectAllrequestStates(actionForm,rsStates);
            }

        //автоматически сохраняет выбранные заказчики с формы фильтра
        String cardsForFilter = "";
        // Popup mode uses the list prepareData saved on the user; otherwise the single card id
        // chosen in the form is used.
        if (getUser(req).isPopupCardSelection()) cardsForFilter = getUser(req).getCardsForFilterRequestDR();
        else cardsForFilter = form.getCardId();

        // The rows and the totals below are fetched with identical cards, states, service, dates,
        // user, order and change type.
        List<PWSRequestDR> requestsDR = PWSRequestDR.getrequestsDR(cardsForFilter, form.getRequestStateIds(), form.getServiceId(), 
        		bDate, eDate, getUser(req), form.getOrderReportDR(), form.getChangeType());
        req.getSession().setAttribute("requestsDR", requestsDR);

        /* Подсчет суммарных показателей по заявкам */
        List<TotalRequestDR> totalRequestsDR = TotalRequestDR.getTotalRequestsDR(
	            cardsForFilter, form.getRequestStateIds(), form.getServiceId(), bDate, eDate, getUser(req), form.getOrderReportDR(), form.getChangeType());
        req.getSession().setAttribute("totalRequestsDR", totalRequestsDR);

        // The chosen sort order goes back to the page as a request attribute.
        req.setAttribute("orderReportDR",form.getOrderReportDR());

        return mapping.getInputForward();
    }

    /**
     * Fills the form with every state id followed by "-1" for the no-status entry. With three
     * states the array is {id1, id2, id3, "-1"}, length four; an empty dictionary yields just
     * {"-1"}.
     */
    private void selectAllrequestStates(ActionForm actionForm, List<PWSDictionaryEntry> rsStates){
        reportDRForm form = (reportDRForm) actionForm;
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

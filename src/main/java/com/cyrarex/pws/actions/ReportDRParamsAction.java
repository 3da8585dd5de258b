/*
 * Prepares the DR report parameters page. prepareData puts cards, request states, services and the
 * user's saved DR card list into the request. loadPage marks the report as hidden and derives the
 * all-cards flag and the card caption from the saved list. On a first visit, recognised by an
 * empty begin date, it fills in defaults: the current calendar month, a change type from the
 * user's permissions and the user's preferred order. When no request state is selected it selects
 * all of them plus the no-status entry.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.forms.reportDRForm;
import com.utils.common5.ADate;

import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportDRParamsAction extends TemplateAction{

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        req.setAttribute("cards", PWSDictionary.getWorkCardsWithHolder(getUser(req)));
        List<PWSDictionaryEntry> rsStates = PWSDictionary.getrequestStates(getUser(req));
        req.setAttribute("requestStates", rsStates);
        req.setAttribute("services", PWSDictionary.getServices(getUser(req)));
        req.setAttribute("cardsForFilter", getUser(req).getCardsForFilterRequestDR());
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        reportDRForm form = (reportDRForm) actionForm;
        req.setAttribute("showReportDR", "false");
        
        // All cards counts as chosen when the saved list is empty.
        form.setAllCards(getUser(req).getCardsForFilterRequestDR().toString().isEmpty());
        
        // A single saved entry is shown as is, unless it is empty or "-1000", which both show the
        // translated "all". Several entries go through getCardsCaption. Since "".split(",") yields
        // one element, an empty list takes the single-entry branch.
        form.setCardFilterCaption(
        		getUser(req).getCardsForFilterRequestDR().split(",").length == 1 ? 
        				(!getUser(req).getCardsForFilterRequestDR().toString().isEmpty() && !getUser(req).getCardsForFilterRequestDR().toString().equals("-1000") ? getUser(req).getCardsForFilterRequestDR().toString() :
    					getUser(req).getTransText("все")) :
    					getCardsCaption(getUser(req).getCardsForFilterRequestDR().toString()));
        
        // An empty caption, for instance from getCardsCaption, falls back to "all".
        if (form.getCardFilterCaption().isEmpty()) {
        	form.setCardFilterCaption(getUser(req).getTransText("все"));
        }
        else if(!form.getCardFilterCaption().equals(getUser(req).getTransText("все"))) {
        	// A caption other than "all" is rebuilt as before but without the empty and "-1000"
        	// checks, so a single entry again shows as is.
        	form.setCardFilterCaption(
        			getUser(req).getCardsForFilterRequestDR().split(",").length == 1 ? 
        			getUser(req).getCardsForFilterRequestDR() : 
                	getCardsCaption(getUser(req).getCardsForFilterRequestDR().toString()));
        }
        
        // An empty begin date marks the first visit, so defaults are applied only then.
        if (form.getBdatedr().equals("")) {
            // Begin becomes the first day of the current month at 00:00:00.
            Calendar bDate = Calendar.getInstance();
            bDate.set(Calendar.SECOND, 0);
            bDate.set(Calendar.MINUTE, 0);
            bDate.set(Calendar.HOUR_OF_DAY, 0);
            bDate.set(Calendar.DAY_OF_MONTH, 1);
            form.setBdatedr(ADate.getStringValue(bDate.getTime()));
            Calendar eDate = Calendar.getInstance();

            eDate.set(Calendar.SECOND, 59);
            eDate.set(Calendar.MINUTE, 59);
            eDate.set(Calendar.HOUR_OF_DAY, 23);

            // getActualMaximum gives the current month's length, 28 to 31, so end becomes the
            // month's last day at 23:59:59.
            eDate.set(Calendar.DAY_OF_MONTH, eDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            form.setEdatedr(ADate.getStringValue(eDate.getTime()));
            PWSUser user = getUser(req);
            // Both isallowcreatedr and isAllowCreateDD give "1", only the first gives "2", only
            // the second gives "3"; with neither, the form keeps its existing value.
            if (user.isallowcreatedr() && user.isAllowCreateDD()) {
            	form.setChangeType("1");
            } else if (user.isallowcreatedr()) {
            	form.setChangeType("2");
            } else if (user.isAllowCreateDD() ){
            	form.setChangeType("3");
            }
            // The default sort order comes from the user's saved preference.
            form.setOrderReportDR(getUser(req).getDrOrderBy());
            form.setAllCards(true);
        }
        List<PWSDictionaryEntry> rsStates = PWSDictionary.getrequestStates(getUser(req));
        String[] selectedIds = form.getRequestStateIds();
        //При первом попадании в параметры отчетов выбрать все состояния заявок
            if(selectedIds.length == 0){
                // On the first visit no state is selected, so every state id plus "-1" is filled
                // in.
                selectAllrequestStates(actionForm,rsStates);
            }
        return mapping.getInputForward();
    }

    /**
     * Fills the form with state ids in dictionary order followed by "-1" for the no-status entry,
     * so n states give an array of length n+1.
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

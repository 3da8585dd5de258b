/*
 * Prepares the parameter page of the OIL request report: prepareData puts card data, request
 * states and services into request attributes, and loadPage fills the reportOILForm with defaults.
 * The user's popup-card-selection flag picks one of two card paths. One path uses a plain card
 * list attribute. The other uses a comma-separated filter string kept on the user, which sets the
 * form's all-cards flag and caption. A blank begin date marks a fresh form, so loadPage sets the
 * current month as the period, the user's ordering and all cards. An empty state selection becomes
 * every state.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.forms.reportOILForm;
import com.utils.common5.ADate;

import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportOILParamsAction extends TemplateAction
{

	@Override
	protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		
		if(!getUser(req).isPopupCardSelection()){
			// The card list is looked up only when nothing has already stored a "cards" attribute
			// on this request.
			if(req.getAttribute("cards") == null){
				req.setAttribute("cards", PWSDictionary.getWorkCardsWithHolder(getUser(req)));
			}
		}else{
			req.setAttribute("cardsForFilter", getUser(req).getCardsForFilterRequestOIL());
		}
		
		List<PWSDictionaryEntry> rsStates =  PWSDictionary.getrequestStates(getUser(req));
		req.setAttribute("requestStates", rsStates);
		req.setAttribute("services", PWSDictionary.getServices(getUser(req)));

	}



	@Override
	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception
	{

		reportOILForm form = (reportOILForm) actionForm;
		req.setAttribute("showReportOIL", "false");
		
		if(getUser(req).isPopupCardSelection()){
			// The caption comes from the user's filter string. A single entry, which includes an
			// empty string because "".split(",") gives [""], shows that card, but empty or "-1000"
			// gives the translated "все". Several entries, e.g. "11,12", go through
			// getCardsCaption.
			form.setAllCards(getUser(req).getCardsForFilterRequestOIL().toString().isEmpty());
			form.setCardFilterCaption(
					getUser(req).getCardsForFilterRequestOIL().split(",").length == 1 
					?(!getUser(req).getCardsForFilterRequestOIL().toString().isEmpty() && !(getUser(req).getCardsForFilterRequestOIL().toString().equals("-1000")) 
							?getUser(req).getCardsForFilterRequestOIL().toString() 
							:getUser(req).getTransText("все"))
					:getCardsCaption(getUser(req).getCardsForFilterRequestOIL().toString()));
			 // A blank caption falls back to "все"; any other caption is rebuilt from the filter
			 // string.
			 if(form.getCardFilterCaption().isEmpty())
		        	form.setCardFilterCaption(getUser(req).getTransText("все"));
		     else if(!form.getCardFilterCaption().equals(getUser(req).getTransText("все")))
		        	
		        	form.setCardFilterCaption(
							(getUser(req).getCardsForFilterRequestOIL().split(",").length == 1
							? getUser(req).getCardsForFilterRequestOIL() 
							:getCardsCaption(getUser(req).getCardsForFilterRequestOIL().toString())
						));
			
		}
		
		// A blank begin date marks a first visit. In a 30-day month the period runs from the 1st
		// at 00:00:00 to the 30th at 23:59:59, with getActualMaximum supplying the last day.
		if (form.getBdateoil().equals(""))
		{
			Calendar bDate = Calendar.getInstance();
			bDate.set(Calendar.SECOND, 0);
			bDate.set(Calendar.MINUTE, 0);
			bDate.set(Calendar.HOUR_OF_DAY, 0);
			bDate.set(Calendar.DAY_OF_MONTH, 1);

			form.setBdateoil(ADate.getStringValue(bDate.getTime()));

			Calendar eDate = Calendar.getInstance();
			eDate.set(Calendar.SECOND, 59);
			eDate.set(Calendar.MINUTE, 59);
			eDate.set(Calendar.HOUR_OF_DAY, 23);
			eDate.set(Calendar.DAY_OF_MONTH, eDate.getActualMaximum(Calendar.DAY_OF_MONTH));

			form.setEdateoil(ADate.getStringValue(eDate.getTime()));

			form.setOrderReportOIL(getUser(req).getDrOrderBy());
			
			
			form.setAllCards(true);
		}
		
		List<PWSDictionaryEntry> rsStates =  PWSDictionary.getrequestStates(getUser(req));
		String[] selectedIds = (String[])form.getRequestStateIds();
		// With no state chosen, every state is selected so the first report covers all statuses.
		if (selectedIds.length == 0)
		{
			selectAllrequestStates(actionForm, rsStates);
		}

		return mapping.getInputForward();
	}

	private void selectAllrequestStates(ActionForm actionForm, List<PWSDictionaryEntry> rsStates)
	{
		reportOILForm form = (reportOILForm) actionForm;
		// Builds one slot per state plus one: states with ids a, b, c give [a, b, c, "-1"].
		String[] selectedIds = new String[rsStates.size() + 1];
		for (int i = 0; i < rsStates.size(); i++)
		{
			selectedIds[i] = rsStates.get(i).getId();
		}
		selectedIds[rsStates.size()] = "-1";
		form.setRequestStateIds(selectedIds);
	}
}

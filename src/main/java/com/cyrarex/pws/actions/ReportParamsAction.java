/*
 * Prepares the transaction report parameter page for a ReportTransactionsForm. prepareData loads
 * the user's telematics link and stores transaction types and services as request attributes. It
 * then sets either a card list or the card filter, and builds the export format list once.
 * loadPage sets the all-cards flag and filter caption from the filter string stored on the user.
 * It also clears any earlier result so only the parameter form shows.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.forms.ReportTransactionsForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class ReportParamsAction extends TemplateAction
{

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
    	log.debug("prepareData");

        PWSUser user= getUser(req); 
        user.loadTelematicsLink();
        ReportTransactionsForm form=(ReportTransactionsForm)actionForm;
        List<PWSDictionaryEntry> trTypes =PWSDictionary.getTransactionTypes( getUser(req));
        req.setAttribute("transactionTypes", trTypes);
        req.setAttribute("services", PWSDictionary.getServices(getUser(req)));
        if(!getUser(req).isPopupCardSelection()){
        	req.setAttribute("cards", PWSDictionary.getCardsWithHolder(getUser(req)));
        }else{
        	   // A filter posted in the form is first saved on the user, then copied back, so the
        	   // form always shows the user's last stored filter even when this request sent none.
        	   if( form.getCardsForFilter()!=null) getUser(req).setCardsForFilterRepTrn(form.getCardsForFilter());
            
               form.setCardsForFilter(getUser(req).getCardsForFilterRepTrn());
        	
        }
        // Export options are built only when the form has none. Values "0", "1" and "2" go with
        // the PDF, Excel and RTF labels, each passed through getTransText for the user.
        if (form.getExportOptions() == null)
        {
            ArrayList<LabelValueBean> exportOptions = new ArrayList<LabelValueBean>();
            exportOptions.add(new LabelValueBean(user.getTransText("Формат PDF, *.pdf"), "0"));
            exportOptions.add(new LabelValueBean(user.getTransText("Формат MS Excel, *.xls"), "1"));
            exportOptions.add(new LabelValueBean(user.getTransText("Формат MS Word, *.rtf"), "2"));
            
            form.setExportOptions(exportOptions);

        }

   }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
    	log.debug("loadPage");
        req.setAttribute("showReport", "false");

        ReportTransactionsForm form=(ReportTransactionsForm)actionForm;
        if(getUser(req).isPopupCardSelection()){
        	// All cards counts as selected when the stored filter is empty or equals "-1000".
        	form.setAllCards(
        			getUser(req).getCardsForFilterRepTrn().toString().isEmpty() 
                    || getUser(req).getCardsForFilterRepTrn().toString().equals("-1000"));  
            	  
            
            // Filter "7" gives caption "7"; "" or "-1000" give the translated "все"; "7,8" goes
            // through getCardsCaption.
            form.setCardFilterCaption(
            		getUser(req).getCardsForFilterRepTrn().split(",").length == 1
            		?(!getUser(req).getCardsForFilterRepTrn().toString().isEmpty() && !(getUser(req).getCardsForFilterRepTrn().toString().equals("-1000")) 
            				?getUser(req).getCardsForFilterRepTrn().toString() 
            				:getUser(req).getTransText("все")) 
            		:getCardsCaption(getUser(req).getCardsForFilterRepTrn().toString()));
            
            if(form.getCardFilterCaption().isEmpty())
	        	form.setCardFilterCaption(getUser(req).getTransText("все"));
	        else if(!form.getCardFilterCaption().equals(getUser(req).getTransText("все")))
	        	form.setCardFilterCaption(
	        			(getUser(req).getCardsForFilterRepTrn().split(",").length == 1
	        					?getUser(req).getCardsForFilterRepTrn() 
	        					:getCardsCaption(getUser(req).getCardsForFilterRepTrn().toString())
        					));
            
        }
        
        // Clearing the transactions and the total attributes keeps a previous report's figures off
        // the parameter page.
        form.setTransactions(null);
        req.removeAttribute("cardTotal");
        req.removeAttribute("serviceSum");
        
        return mapping.getInputForward();
    }
    
}

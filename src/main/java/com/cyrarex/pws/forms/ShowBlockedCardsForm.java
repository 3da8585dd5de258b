/*
 * Holds the blocked-cards listing's inputs: a card id, a begin and end date pair, card filter
 * text, an allCards flag, a filter caption and export settings. The first reset, while bdatecb is
 * still empty, defaults the period to the whole current month and allCards to true, then the
 * parent reset runs; once bdatecb holds a value, reset only calls the parent.
 */
package com.cyrarex.pws.forms;

import com.utils.common5.ADate;

import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class ShowBlockedCardsForm extends ActionForm {
		
  //-----------------------------------------------------------------------------
  public void reset(ActionMapping mapping, HttpServletRequest request) {
	  // bdatecb starts as the empty string, so defaults are applied once per form instance unless
	  // the begin date is cleared again, which makes the next reset restore the month window.
	  if (getBdatecb().equals("")) {
	      //get the current date and store it in the form
	      Calendar curGDate = Calendar.getInstance();
          // Begin is day 1 of the current month at 00:00:00 and end is its last real day at
          // 23:59:59, found with getActualMaximum, e.g. a date in February of a non-leap year
          // gives the 1st to the 28th.
          curGDate.set(Calendar.SECOND,0);
          curGDate.set(Calendar.MINUTE,0);
          curGDate.set(Calendar.HOUR_OF_DAY,0);
	      curGDate.set(Calendar.DAY_OF_MONTH,1);
	      setBdatecb(ADate.getStringValue(curGDate.getTime()));
	      Calendar curGDate2 = Calendar.getInstance();
	      curGDate2.set(Calendar.SECOND,59);
          curGDate2.set(Calendar.MINUTE,59);
          curGDate2.set(Calendar.HOUR_OF_DAY,23);
	      curGDate2.set(Calendar.DAY_OF_MONTH,curGDate2.getActualMaximum(Calendar.DAY_OF_MONTH));
	      setEdatecb(ADate.getStringValue(curGDate2.getTime()));
		  setAllCards(Boolean.TRUE); 
	  } 
      super.reset(mapping,request);
  }
//------------------------------------------------------------------------
  private String cardId = "";
  public String getCardId() {
	      return(this.cardId);
	  }

  public void setCardId(String aCardId) {
      this.cardId = aCardId;
  }
  
  private String bdatecb = "";
  public String getBdatecb() {
              return(this.bdatecb);
          }
  
  public void setBdatecb(String aBdate) {
              this.bdatecb = aBdate;
          }
  //------------------------------------------------------------------------
  private String edatecb = "";
  
  public String getEdatecb() {
      return(this.edatecb);
  }
  public void setEdatecb(String aEdate) {
      this.edatecb = aEdate; 
  } 
//------------------------------------------------------------------------
  private String cardsForFilter = "";
  public String getCardsForFilter() {
	   return(this.cardsForFilter);
  }
  public void setCardsForFilter(String cardsForFilter) {
		this.cardsForFilter = cardsForFilter; 
  }  
//------------------------------------------------------------------------  
  private Boolean allCards;
  public Boolean getAllCards() {
	  return(this.allCards);
  }
  public void setAllCards(Boolean allCards) {
		this.allCards = allCards; 
  }
//------------------------------------------------------------------------
  private String cardFilterCaption;
  public String getCardFilterCaption() {
	  return(this.cardFilterCaption);
  }
  public void setCardFilterCaption(String cardFilterCaption) {
		this.cardFilterCaption = cardFilterCaption; 
  }  
//------------------------------------------------------------------------
  private String exportOptionID;
  public String getExportOptionID() {
	  return(this.exportOptionID);
  }
  public void setExportOptionID(String aExportOptionID) {
		this.exportOptionID = aExportOptionID; 
  }
  //------------------------------------------------------------------------
  private ArrayList<LabelValueBean> exportOptions;
  public ArrayList<LabelValueBean> getExportOptions() {
	  return(this.exportOptions);
  } 
   public void setExportOptions(ArrayList<LabelValueBean> aExportOptions) {
		this.exportOptions = aExportOptions; 
  }   
  
}

/*
 * Holds a single-card picker's state: a filter id and filter text, the list of filter choices, a
 * filter type flag, and the cards to show. Each reset puts the filter back to id 0 with empty
 * text, so a new request begins unfiltered unless it submits its own values; the choice list,
 * filter type and displayed cards survive resets.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.PWSCard;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class SelectCardForm extends ActionForm{
 		  protected Log log = LogFactory.getLog(this.getClass());

		  private ArrayList<LabelValueBean> cardFilterList;
 
		  /**
		   * 0 is both the initial value and the value each reset restores.
		   */
		  private String cardFilterID="0";
	      private String cardFilter;
	      private int filterType=0; // 1 - любой фильтр, 0 не любой (например, для списка карт, выбранных во вкладке)
	      
	      /**
	       * Does not call the parent reset; only the two filter fields are cleared here.
	       */
	      public void reset(ActionMapping mapping, HttpServletRequest request) {
	    	  cardFilterID = "0";
	    	  cardFilter = ""; 
	      }
	      
		    //-----------------------------------------------------------------------------
		      	  
		  public int getFilterType() {
			return filterType;
		}

		public void setFilterType(int filterType) {
			this.filterType = filterType;
		}
		
		public List<PWSCard> getCardsForDisplay() {
			return cardsForDisplay;
		}

		public void setCardsForDisplay(List<PWSCard> cardsForDisplay) {
			this.cardsForDisplay = cardsForDisplay;
		}

		//-----------------------------------------------------------------------------
		      	  
		  public String getCardFilter() {
			return cardFilter;
		}

		public void setCardFilter(String cardFilter) {
			this.cardFilter = cardFilter;
		}

		public String getCardFilterID() {
			return cardFilterID;
		}

		public void setCardFilterID(String cardFilterID) {
			this.cardFilterID = cardFilterID;
		}

		public ArrayList<LabelValueBean> getCardFilterList() {
			return cardFilterList;
		}

		public void setCardFilterList(ArrayList<LabelValueBean> cardFilterList) {
			this.cardFilterList = cardFilterList;
		}
		
		 //-----------------------------------------------------------------------------
	      
		 private List<PWSCard> cardsForDisplay = new ArrayList<>();
		 //------------------------------------------------------------------------
}

/*
 * Holds a multi-card picker's state: filter id and text, cards found for display, the chosen
 * cards, two page counters for the found and selected lists, a page size, and the chosen ids as
 * one comma-separated string. updateSelectedCardsAsString rebuilds that string from selectedCards,
 * and getSelectedCardsAsStrings splits it into chunks of at most 800 ids, so the list must be
 * synced into the string before the chunks are read. A reset whose request has allCards=true
 * returns paging, filter and the id string to their starting values.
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

public class SelectCardsForm extends ActionForm {
	protected Log log = LogFactory.getLog(this.getClass());

	private ArrayList<LabelValueBean> cardFilterList;

	private String cardFilterID = "0";
	private String cardFilter = "";
	private List<PWSCard> cardsForDisplay = new ArrayList<>();
	private int NumRows = 20;

    
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    	// Boolean.parseBoolean is true only for the text true in any letter case, so a missing
    	// parameter or any other value leaves every field as it was.
    	boolean allCards = Boolean.parseBoolean(request.getParameter("allCards"));
    	if (allCards) {
	    	  pageNumFound = 1;
	    	  pageNumSelected = 1;
	    	  cardFilterID = "0";
	    	  cardFilter = "";
	    	  // The selectedCards list itself is not cleared here, so a later
	    	  // updateSelectedCardsAsString refills the string from it.
	    	  selectedCardsAsString = "";
    	}
    }
	//-----------------------------------------------------------------------------
    private int pageNumFound = 1; // текущая страница для найденных карт
    private int pageNumSelected = 1; // текущая страница для выбранных карт
    /** Выбранные карты, которые будут использованы в основной форме */
    private List<PWSCard> selectedCards = new ArrayList<>();
    public int getPageNumFound() {
		return pageNumFound;
	}
	public void setPageNumFound(int pageNumFound) {
		this.pageNumFound = pageNumFound;
	}
	public int getPageNumSelected() {
		return pageNumSelected;
	}
	public void setPageNumSelected(int pageNumSelected) {
		this.pageNumSelected = pageNumSelected;
	}
	public List<PWSCard> getSelectedCards() {
		return selectedCards;
	}
	public void setSelectedCards(List<PWSCard> selectedCards) {
		this.selectedCards = selectedCards;
	}
	//-----------------------------------------------------------------------------
	

	public int getNumRows() {
		return NumRows;
	}

	public void setNumRows(int numRows) {
		NumRows = numRows;
	}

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
	public List<PWSCard> getCardsForDisplay() {
		return cardsForDisplay;
	}

	public void setCardsForDisplay(List<PWSCard> cards) {
		this.cardsForDisplay = cards;
	}

 
	

    // Поддержка работы с "виртуальными картами" (например, РФИД)
    private boolean withVCCard = false;
    public boolean isWithVCCard() {
		return withVCCard;
	}
	public void setWithVCCard(boolean withVCCard) {
		this.withVCCard = withVCCard;
	}
	//------------------------------------------------------------------------
    // строка карт (разделитель - запятая)
    private String selectedCardsAsString = "";
    // разбивает строку карт на части не более чем по 800 карт
    public ArrayList<String> getSelectedCardsAsStrings() {
    	ArrayList<String> res = new ArrayList<>();

    	// Worked case for 1700 ids: 1700 / 800 is 2 in integer division, so j runs from 0 to 2 and
    	// the ranges 0-799, 800-1599 and 1600-1699 give chunks of 800, 800 and 100 ids.
    	String[] list = selectedCardsAsString.split(",");
    	int maxSize = 800;
    	int resSize = (int) Math.ceil(list.length / maxSize);
    	for (int j = 0; j <= resSize; j++) {
    		StringBuilder SB = new StringBuilder();
    		int firstInd = j * maxSize;
    		int lastInd = Math.min((j+1)*maxSize, list.length);
    		for (int i = firstInd; i < lastInd; i++) {
	    		// A comma is added only once the builder already holds text, so each chunk is a
	    		// comma-joined run with no leading separator.
	    		if (!SB.toString().isEmpty()) SB.append(",");
	    		SB.append(list[i]);
    		}
    		res.add(SB.toString());	
    		SB = null;
    	}
    	return res;
    };
    
    public String getSelectedCardsAsString() {
		return selectedCardsAsString;
	}

public void setSelectedCardsAsString(String value) {
	this.selectedCardsAsString = value;
  };

  /**
   * Joins the ids of selectedCards in list order with commas, replacing the old string; an empty
   * list gives an empty string.
   */
  public void updateSelectedCardsAsString() {
	  StringBuilder SB = new StringBuilder();
	  for (int i = 0; i < selectedCards.size();i++) {
		 if (!SB.toString().isEmpty()) SB.append(",");
	     SB.append(selectedCards.get(i).getId());	  
	  };
	  this.selectedCardsAsString = SB.toString(); 
  }
  
    private int filterType=0; // 1 - любой фильтр, 0 не любой (например, для списка карт, выбранных во вкладке)
	public int getFilterType() {
		return filterType;
	}
	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}
}

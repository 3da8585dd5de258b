/*
 * Holds the filter settings for a report: request-state ids, card and service ids, begin and end
 * dates as strings, an ordering string and a card-filter selection. It has the same shape as
 * reportDRForm but with its own date and order field names and no change type. Struts fills it
 * through the setters and the report code reads the getters, with no validation or reset here.
 * Strings start empty and allCards starts true.
 */
package com.cyrarex.pws.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;

public class reportOILForm extends ActionForm {


	/**
	 * An empty array default keeps the getter non-null until a setter replaces it.
	 */
	private String[] requestStateIds = {}; 
	private String cardId = "";	
	private String serviceId ="";
	private String bdateoil=""; 
	private String edateoil="";	
	private String orderReportOIL="";

	/**
	 * Holds the chosen cards as one string, used when allCards is false.
	 */
	private String cardsForFilter = "";
	private boolean allCards = true;// false = выбраны карты, true = все карты
	private String cardFilterCaption = ""; // критерий выбора карт
	
	public boolean isAllCards() {
		return allCards;
	}

	public void setAllCards(boolean allCards) {
		this.allCards = allCards;
	}

	public String getCardFilterCaption() {
		return cardFilterCaption;
	}

	public void setCardFilterCaption(String cardFilterCaption) {
		this.cardFilterCaption = cardFilterCaption;
	}

	public String getCardsForFilter() {
		return cardsForFilter;
	}

	public void setCardsForFilter(String cardsForFilter) {
		this.cardsForFilter = cardsForFilter;
	}


	protected Log log = LogFactory.getLog(this.getClass());
	
	public String getCardId() {	
		return cardId;
	}
	
	
	public String getServiceId() {	
		return serviceId;
	}
	
	public String getBdateoil() {	
		return bdateoil;
	}
	
	public String getEdateoil() {	
		return edateoil;
	}
	
	public String getOrderReportOIL() {	
		return orderReportOIL;
	}
	
	public String[] getRequestStateIds() {
		return requestStateIds;
	}
	
	/**
	 * Stores the argument array itself, and a null argument throws on item.length.
	 */
	public void setRequestStateIds(String[] item) {
		requestStateIds = new String[item.length];
		requestStateIds = item;
	}
	
	public void setCardId(String value) {	
		cardId = value;
	}	

	public void setServiceId(String value) {	
		serviceId = value;
	}	
	
	public void setBdateoil(String value) {
		bdateoil = value;
	}	
	
	public void setEdateoil(String value) {
		edateoil = value;
	}	

	public void setOrderReportOIL(String value) {
		orderReportOIL = value;
	}
	
	
}

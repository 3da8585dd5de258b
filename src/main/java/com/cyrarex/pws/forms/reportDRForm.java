/*
 * Holds the filter settings for a report: request-state ids, card and service ids, begin and end
 * dates as strings, an ordering string, a change type and a card-filter selection. Struts fills it
 * through the setters and the report code reads it through the getters. It has no validation or
 * reset of its own. Every string starts empty except changeType, and allCards starts true.
 */
package com.cyrarex.pws.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;

public class reportDRForm extends ActionForm {


	/**
	 * Starts as an empty array so the getter returns a non-null array until a setter replaces it.
	 */
	private String[] requestStateIds = {}; 
	private String cardId = "";	
	private String serviceId ="";
	private String bdatedr=""; 
	private String edatedr="";	
	private String orderReportDR="";
	
	/**
	 * No initializer, so this is null until set, unlike the other strings.
	 */
	private String changeType;//выбор. тип изменения

	/**
	 * Holds the chosen cards as one string, which matters when allCards is false.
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
	
	public String getBdatedr() {	
		return bdatedr;
	}
	
	public String getEdatedr() {	
		return edatedr;
	}
	
	public String getOrderReportDR() {	
		return orderReportDR;
	}
	
	public String[] getRequestStateIds() {
		return requestStateIds;
	}
	
	public String getChangeType() {
		return changeType;
	}
	
	/**
	 * The argument array itself ends up stored, and a null argument throws on item.length.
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
	
	public void setBdatedr(String value) {
		bdatedr = value;
	}	
	
	public void setEdatedr(String value) {
		edatedr = value;
	}	

	public void setOrderReportDR(String value) {
		orderReportDR = value;
	}
	
	public void setChangeType(String value) {
		changeType = value;
	}

	
}

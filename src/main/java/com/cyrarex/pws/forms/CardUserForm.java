/*
 * Backs a paged card-user list with six filter dimensions: card, holder, service, balance, limit
 * and state. Each dimension has a selected-ID string, a filter string and a list of LabelValueBean
 * options. These are plain properties set and read by code outside this class. reset keeps the
 * cached page list across requests from the same principal and drops it when the logged-in user's
 * ID changes, so a new user does not reuse the previous user's cached rows. Only numRows has a
 * default value.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCardStat;
import com.cyrarex.pws.blogic.PWSCardUser;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class CardUserForm extends ActionForm {
	
	/**
	 * Starts at 30 until a setter replaces it.
	 */
	private int numRows=30;
	
	/**
	 * ID of the principal the cached page list belongs to. It is set on the first reset that has a
	 * logged-in user and compared on each later reset.
	 */
	private String userID;
	public int getNumRows() {
		return numRows;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	public List<PWSCardUser> getCardsListForPage() {
		return cardsListForPage;
	}

	public void setCardsListForPage(List<PWSCardUser> cardsListForPage) {
		this.cardsListForPage = cardsListForPage;
	}

	/**
	 * The only field reset clears; the filters, option lists and cardstats keep their values
	 * across resets.
	 */
	private List<PWSCardUser> cardsListForPage;
	private ArrayList<PWSCardStat> cardstats;
	
	public ArrayList<PWSCardStat> getCardstats() {
		return cardstats;
	}

	public void setCardstats(ArrayList<PWSCardStat> cardstats) {
		this.cardstats = cardstats;
	}

	@SuppressWarnings("unused")
	private int recordCount;

	
	private String srvList;
	
	public String getSrvList() {
		return srvList;
	}

	public void setSrvList(String srvList) {
		this.srvList = srvList;
	}

	/**
	 * One selected-ID string per filter dimension; the same six dimensions recur in the option
	 * lists and filter strings below.
	 */
	private String cardFilterID;
	private String holderFilterID;
	private String serviceFilterID;
	private String balanceFilterID;
	private String limitFilterID;
	private String stateFilterID;
	
	public String getCardFilterID() {
		return cardFilterID;
	}

	public void setCardFilterID(String cardFilterID) {
		this.cardFilterID = cardFilterID;
	}

	public String getHolderFilterID() {
		return holderFilterID;
	}

	public void setHolderFilterID(String holderFilterID) {
		this.holderFilterID = holderFilterID;
	}

	public String getServiceFilterID() {
		return serviceFilterID;
	}

	public void setServiceFilterID(String serviceFilterID) {
		this.serviceFilterID = serviceFilterID;
	}

	public String getBalanceFilterID() {
		return balanceFilterID;
	}

	public void setBalanceFilterID(String balanceFilterID) {
		this.balanceFilterID = balanceFilterID;
	}

	public String getLimitFilterID() {
		return limitFilterID;
	}

	public void setLimitFilterID(String limitFilterID) {
		this.limitFilterID = limitFilterID;
	}

	public String getStateFilterID() {
		return stateFilterID;
	}

	public void setStateFilterID(String stateFilterID) {
		this.stateFilterID = stateFilterID;
	}

	public ArrayList<LabelValueBean> getCardFilterList() {
		return cardFilterList;
	}

	public void setCardFilterList(ArrayList<LabelValueBean> cardFilterList) {
		this.cardFilterList = cardFilterList;
	}

	public ArrayList<LabelValueBean> getHolderFilterList() {
		return holderFilterList;
	}

	public void setHolderFilterList(ArrayList<LabelValueBean> holderFilterList) {
		this.holderFilterList = holderFilterList;
	}

	public ArrayList<LabelValueBean> getServiceFilterList() {
		return serviceFilterList;
	}

	public void setServiceFilterList(ArrayList<LabelValueBean> serviceFilterList) {
		this.serviceFilterList = serviceFilterList;
	}

	public ArrayList<LabelValueBean> getBalanceFilterList() {
		return balanceFilterList;
	}

	public void setBalanceFilterList(ArrayList<LabelValueBean> filterList) {
		this.balanceFilterList = filterList;
	}

	public ArrayList<LabelValueBean> getLimitFilterList() {
		return limitFilterList;
	}

	public void setLimitFilterList(ArrayList<LabelValueBean> limitFilterList) {
		this.limitFilterList = limitFilterList;
	}

	public ArrayList<LabelValueBean> getStateFilterList() {
		return stateFilterList;
	}

	public void setStateFilterList(ArrayList<LabelValueBean> stateFilterList) {
		this.stateFilterList = stateFilterList;
	}

	/**
	 * Option lists for the six filters, typed as ArrayList, so the setters need that concrete
	 * type.
	 */
	private ArrayList<LabelValueBean> cardFilterList;
	private ArrayList<LabelValueBean> holderFilterList;
	private ArrayList<LabelValueBean> serviceFilterList;
	private ArrayList<LabelValueBean> balanceFilterList;
	private ArrayList<LabelValueBean> limitFilterList;
	private ArrayList<LabelValueBean> stateFilterList;

	/**
	 * A second string per dimension, kept apart from the ...FilterID fields; reset touches
	 * neither.
	 */
	private String cardFilter;
	private String holderFilter;
	private String serviceFilter;
	private String balanceFilter;
	private String limitFilter;
	private String stateFilter;

	public String getCardFilter() {
		return cardFilter;
	}

	public void setCardFilter(String cardFilter) {
		this.cardFilter = cardFilter;
	}

	public String getHolderFilter() {
		return holderFilter;
	}

	public void setHolderFilter(String holderFilter) {
		this.holderFilter = holderFilter;
	}

	public String getServiceFilter() {
		return serviceFilter;
	}

	public void setServiceFilter(String serviceFilter) {
		this.serviceFilter = serviceFilter;
	}	

	public String getBalanceFilter() {
		return balanceFilter;
	}

	public void setBalanceFilter(String balanceFilter) {
		this.balanceFilter = balanceFilter;
	}

	public String getLimitFilter() {
		return limitFilter;
	}

	public void setLimitFilter(String limitFilter) {
		this.limitFilter = limitFilter;
	}

	public String getStateFilter() {
		return stateFilter;
	}

	public void setStateFilter(String stateFilter) {
		this.stateFilter = stateFilter;
	}	
	
	// Drops the cached page list when a different user is logged in
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		// The base ActionForm reset does nothing by default, so all the reset logic is the user
		// check below.
		super.reset(mapping, request);
		PWSUser user = (PWSUser) request.getUserPrincipal();
		// With no principal, both the cached list and userID are left as they are.
		if(user!=null){
			String currentUserID=user.getId();
			// The first reset with a logged-in user only records the ID and keeps any cached list.
			if(userID==null){
				userID=currentUserID;
			}
			else{
				// For example, with userID "A" and a current ID of "B", the page list becomes null
				// and userID becomes "B". If the same ID comes back, nothing changes.
				if(!userID.equals(currentUserID)){
					cardsListForPage=null;
					userID=user.getId();
				}
			}
		}		
	}	
	
}

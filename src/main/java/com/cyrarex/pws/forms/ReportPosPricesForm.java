/*
 * Holds the point-of-sale price report filters, three free-text fields for number, name and
 * address, plus a checkbox flag for showing when each price took effect.
 */
package com.cyrarex.pws.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ReportPosPricesForm extends ActionForm{
	private static Log log = LogFactory.getLog(CreateOnlLimitForm.class);

	private String toNumFilt;
	private String toNameFilt;
	private String toAddrFilt;
	private Boolean showDateBeginPrice;
	
//-----------------------------------------------------------------------------
	public String getToNumFilt() {
		return toNumFilt;
	}

	public void setToNumFilt(String toNumFilt) {
		this.toNumFilt = toNumFilt;
	}

	public String getToNameFilt() {
		return toNameFilt;
	}

	public void setToNameFilt(String toNameFilt) {
		this.toNameFilt = toNameFilt;
	}

	public String getToAddrFilt() {
		return toAddrFilt;
	}

	public void setToAddrFilt(String toAddrFilt) {
		this.toAddrFilt = toAddrFilt;
	}

	public Boolean getShowDateBeginPrice() {
		return showDateBeginPrice;
	}

	public void setShowDateBeginPrice(Boolean showDateBeginPrice) {
		this.showDateBeginPrice = showDateBeginPrice;
	}
//-----------------------------------------------------------------------------	
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping,request);
		String showDateBePr = request.getParameter("showDateBeginPrice");
	    // Обработаем галочку "Показать дату начала действия цен"
	    if (showDateBePr==null) {
	    	setShowDateBeginPrice(false);
	    }
	    	    
	}	
	
}

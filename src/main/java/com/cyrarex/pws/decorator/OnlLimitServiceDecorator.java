/*
 * Formats the limit and current-usage columns of a display-tag table of OnlLimitService rows. Each
 * of the six getters reads one Double from the row and takes a DecimalFormat pattern from the
 * session's PWSUser (attribute "userPrinipal"): the cost pattern for a currency limit, the amount
 * pattern otherwise. The choice depends on the row, not the column, so all six cells of one row
 * share a format.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlLimitService;

import java.text.DecimalFormat;

import org.displaytag.decorator.TableDecorator;

public class OnlLimitServiceDecorator extends TableDecorator {

	/**
	 * There is no null branch here, so each limit and current value must be present; DecimalFormat
	 * rejects null with an IllegalArgumentException.
	 */
	public String getDailyLimit() {
	    Double limitD = ( (OnlLimitService) this.getCurrentRowObject()).getDailyLimit();
	    PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
	    DecimalFormat amountFormat = null;
			// An isCurrency of true chooses the user's cost pattern and false chooses the amount
			// pattern; each getter below repeats the same test.
			if(((OnlLimitService) this.getCurrentRowObject()).isCurrency()){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
					amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}
	    
	    return amountFormat.format(limitD);
	}
	
	public String getWeeklyLimit() {
	    // The weekly and monthly limits follow the daily rule unchanged.
	    Double limitD = ( (OnlLimitService) this.getCurrentRowObject()).getWeeklyLimit();
	    PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");

	      DecimalFormat amountFormat = null;
			if(((OnlLimitService) this.getCurrentRowObject()).isCurrency()){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
					amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}
	    
	    return amountFormat.format(limitD);
	}
	
	public String getMonthlyLimit() {
	    Double limitD = ( (OnlLimitService) this.getCurrentRowObject()).getMonthlyLimit();
	    PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");

	     DecimalFormat amountFormat = null;
			if(((OnlLimitService) this.getCurrentRowObject()).isCurrency()){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
					amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}
	    
	    return amountFormat.format(limitD);
	}
	
	public String getDailyCurrent() {
	    // Current usage is formatted exactly like the limits, so a used amount and its cap in the
	    // same row share a pattern.
	    Double limitD = ( (OnlLimitService) this.getCurrentRowObject()).getDailyCurrent();
	    PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");

	     DecimalFormat amountFormat = null;
			if(((OnlLimitService) this.getCurrentRowObject()).isCurrency()){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
					amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}
	    
	    return amountFormat.format(limitD);
	}
	
	public String getWeeklyCurrent() {
	    Double limitD = ( (OnlLimitService) this.getCurrentRowObject()).getWeeklyCurrent();
	    PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");

	     DecimalFormat amountFormat = null;
			if(((OnlLimitService) this.getCurrentRowObject()).isCurrency()){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
					amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}
	    
	    return amountFormat.format(limitD);
	}
	
	public String getMonthlyCurrent() {
	    Double limitD = ( (OnlLimitService) this.getCurrentRowObject()).getMonthlyCurrent();
	    PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");

	     DecimalFormat amountFormat = null;
			if(((OnlLimitService) this.getCurrentRowObject()).isCurrency()){
					amountFormat = new DecimalFormat(user.getCostNumberPattern());
			} else{
					amountFormat = new DecimalFormat(user.getAmountNumberPattern());
			}
	    
	    return amountFormat.format(limitD);
	}
	

}

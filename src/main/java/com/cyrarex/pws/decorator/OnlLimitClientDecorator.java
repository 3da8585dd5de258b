/*
 * Formats the limit columns of a display-tag table of OnlLimitClient rows, translating labels
 * through the session's PWSUser (attribute "userPrinipal"). Each of the four limit getters treats
 * null as no limit and shows the user's translation of a fixed label instead of a number. Sum
 * limits use the user's cost pattern, and count limits use the pattern "0".
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlLimitClient;

import java.text.DecimalFormat;

import org.displaytag.decorator.TableDecorator;

public class OnlLimitClientDecorator extends TableDecorator {

	public String getSumLimit(){

		Double limitD = ( (OnlLimitClient)this.getCurrentRowObject()).getSumLimit();
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		if (limitD == null) {
		    return user.getTransText("Неограничено");
		}
		DecimalFormat amountFormat = new DecimalFormat(user.getCostNumberPattern());
		return amountFormat.format(limitD);
	}

	public String getCountLimit(){
		Double limitD = ( (OnlLimitClient)this.getCurrentRowObject()).getCountLimit();
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		if (limitD == null) {
		    return user.getTransText("Неограничено");
		}
		// The pattern "0" prints whole numbers with DecimalFormat's default half-even rounding, so
		// 12.6 prints as 13 and 2.5 prints as 2.
		DecimalFormat amountFormat = new DecimalFormat("0");
		return amountFormat.format(limitD);
	}

	public String getSumLimitCurrent(){

		Double limitD = ( (OnlLimitClient)this.getCurrentRowObject()).getSumLimitCurrent();
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		if (limitD == null) {
		    return user.getTransText("Неограничено");
		}
		DecimalFormat amountFormat = new DecimalFormat(user.getCostNumberPattern());
		return amountFormat.format(limitD);
	}

	public String getCountLimitCurrent(){
		Double limitD = ( (OnlLimitClient)this.getCurrentRowObject()).getCountLimitCurrent();
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		if (limitD == null) {
		    return user.getTransText("Неограничено");
		}
		 DecimalFormat amountFormat = new DecimalFormat("0");
		return amountFormat.format(limitD);
	}

	/**
	 * The kind of limit is shown as the user's translation of the text stored on the row.
	 */
	public String getKindLimit(){
		String kindLimit = ((OnlLimitClient)this.getCurrentRowObject()).getKindLimit();
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		return user.getTransText(kindLimit);
	}
}

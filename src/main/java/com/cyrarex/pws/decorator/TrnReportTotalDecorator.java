/*
 * Formats the amount cell of a report-total table whose rows are Maps, choosing the user's cost or
 * amount number pattern from the row's isCurrency entry.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;

import java.text.DecimalFormat;
import java.util.Map;

import org.displaytag.decorator.TableDecorator;

public class TrnReportTotalDecorator extends TableDecorator{

	public String getAmount() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		// Comparing toString() to "1" lets the entry be either the string "1" or the number 1.
		if (((Map) this.getCurrentRowObject()).get("isCurrency").toString().equals("1")) {
			amountFormat = new DecimalFormat(user.getCostNumberPattern());
		} else {
			amountFormat = new DecimalFormat(user.getAmountNumberPattern());
		}
		// DecimalFormat.format(Object) formats the Number stored under "amount".
		return amountFormat.format(((Map) this.getCurrentRowObject()).get("amount"));
	}
}

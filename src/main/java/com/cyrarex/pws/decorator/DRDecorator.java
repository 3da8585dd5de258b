/*
 * Formats DR request rows for a DisplayTag table. The state text goes through the user's
 * translation, and the amount uses the user's cost or amount number pattern. Dates use
 * day.month.year, with or without the time of day. The PWSUser read from the session attribute
 * "userPrinipal" decides through isHideTime whether the creation and answer dates drop the time,
 * while begin and end dates always use the short form.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestDR;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

/**
 * Оформляет строки таблицы заявок DR: состояние, сумму и даты в требуемом формате
 */

public class DRDecorator extends TableDecorator{
	private static Log log = LogFactory.getLog(DRDecorator.class);
	private static final String FULL_FORMAT = "dd.MM.yyyy HH:mm:ss";
	private static final String SHORT_FORMAT = "dd.MM.yyyy";
	/**
	 * These per-instance formatters are reused by every date getter across rows instead of being
	 * created for each cell.
	 */
	private SimpleDateFormat longDateFormat = new SimpleDateFormat(FULL_FORMAT);
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat(SHORT_FORMAT);

	public String getState(){
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");		
		PWSRequestDR dr = (PWSRequestDR)getCurrentRowObject();
		// The row's state string is itself the key passed to getTransText.
		return user.getTransText(dr.getState());

	}

	public String getAmount() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		if (((PWSRequestDR)getCurrentRowObject()).getIsCurrency() == 1)
			amountFormat = new DecimalFormat(user.getCostNumberPattern());
		else 
			amountFormat = new DecimalFormat(user.getAmountNumberPattern());

		return amountFormat.format(((PWSRequestDR)getCurrentRowObject()).getAmount());
	}

	public String getDate() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		String result = "";

		// When isHideTime is true, only day, month and year are shown; otherwise hours, minutes
		// and seconds follow.
		if (user.isHideTime()) {
			result = shortDateFormat.format(((PWSRequestDR)getCurrentRowObject()).getDate());

		} else {

			result = longDateFormat.format(((PWSRequestDR)getCurrentRowObject()).getDate());
		}

		return result;

	}

	/**
	 * A null begin date produces an empty cell instead of being formatted.
	 */
	public String getDate_begin() {
		Date tmpDate = ((PWSRequestDR)getCurrentRowObject()).getDate_begin();
		if (tmpDate != null)
			return shortDateFormat.format(tmpDate);
		else return "";
	}

	public String getDate_end() {
		Date tmpDate = ((PWSRequestDR)getCurrentRowObject()).getDate_end();
		if (tmpDate != null)
			return shortDateFormat.format(tmpDate);
		else return "";
	}


	/**
	 * A null answer date yields an empty cell before the session user is read; otherwise the same
	 * hide-time rule as getDate applies.
	 */
	public String getDate_answer() {
		Date tmpDate = ((PWSRequestDR)getCurrentRowObject()).getDate_answer();
		if (tmpDate == null)
			return "";

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		String result = "";

		if (user.isHideTime()) {
			result = shortDateFormat.format(((PWSRequestDR)getCurrentRowObject()).getDate_answer());

		} else {

			result = longDateFormat.format(((PWSRequestDR)getCurrentRowObject()).getDate_answer());
		}
		return result;

	}
}

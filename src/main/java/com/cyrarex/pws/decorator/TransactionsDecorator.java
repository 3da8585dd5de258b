/*
 * Formats transaction table cells for displaytag, each row being a PWSTransaction. The amount
 * column picks a number pattern from the session user, and the telematics column builds an
 * external link from a user template, the vehicle number and the transaction time. Both read the
 * user from session attribute userPrinipal.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSTransaction;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.displaytag.decorator.TableDecorator;

public class TransactionsDecorator extends TableDecorator {

	/**
	 * Instance-level pattern used to fill the %TIME% placeholder, giving day.month.year followed
	 * by 24-hour time with seconds.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");

	public String getAmount() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		// A zero amount produces an empty cell instead of a formatted zero.
		if (((PWSTransaction)this.getCurrentRowObject()).getAmount() == 0)
			return "";
		DecimalFormat format = null;
		// isCurrency equal to 1 selects the user's cost pattern, and any other value falls back to
		// the amount pattern.
		if (((PWSTransaction)this.getCurrentRowObject()).getIsCurrency() == 1) {
			format = new DecimalFormat(user.getCostNumberPattern());
		} else {
			format = new DecimalFormat(user.getAmountNumberPattern());
		}
		return format.format(((PWSTransaction)this.getCurrentRowObject()).getAmount());
	}
	public String getTelematicsLink () {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSTransaction transaction = ((PWSTransaction)this.getCurrentRowObject());
		// Links appear only for transaction types 11, 24, 25, 52 and 62 and only when a vehicle
		// number exists, and every other row gets an empty cell.
		if (!Arrays.asList(new Integer[] {11, 24, 25, 52, 62}).contains(transaction.getTrnTypeId()) ||
				transaction.getVehicleNumber() == null)
			return "";
		// replaceFirst substitutes only the first occurrence of each placeholder, and the vehicle
		// number is upper-cased before insertion.
		String link = user.getTelematicsLink().replaceFirst("%CAR_NUMBER%", transaction.getVehicleNumber().toUpperCase()).
		replaceFirst("%TIME%", formatter.format(transaction.getDate()));
		// The finished URL is escaped so that, for example, an & in its query string becomes &amp;
		// inside the href attribute.
		return "<a href=\"" + escapeHtml(link) + "\" target=\"_blank\">" + user.getTransText("Показать").toLowerCase() + "</a>";
	}

	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

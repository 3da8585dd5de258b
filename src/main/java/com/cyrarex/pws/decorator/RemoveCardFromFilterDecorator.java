/*
 * Renders each card id in the card-filter table as a link to selectCards.do with action=remove for
 * that card. When the card has a holder name, it is HTML-escaped and added in parentheses.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.blogic.PWSCard;

import org.displaytag.decorator.TableDecorator;

public class RemoveCardFromFilterDecorator extends TableDecorator {
	public String getId() {
		PWSCard crd = (PWSCard) this.getCurrentRowObject();
		String crdHref = "<a id = \"" + crd.getId() +
			"\" href=\"./selectCards.do?action=remove&card=" + crd.getId() +
			"\">" + crd.getId();
		// The name follows the id with no space, as in 123(Name). escapeHtml runs only after this
		// null check, because it cannot take null.
		if (crd.getCardholderName() != null) {
			crdHref += "(" + escapeHtml(crd.getCardholderName()) + ")</a>";
		}
		else {
			crdHref += "</a>";
	    }
		return crdHref;
	}

	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

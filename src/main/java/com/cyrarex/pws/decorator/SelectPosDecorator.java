/*
 * Renders each point-of-sale row of a displaytag table as a link that calls selItem with the row's
 * id. The row's id also becomes the anchor's id attribute. The displayed name goes through the
 * private escaper below before it is placed into markup.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.blogic.PWSPoS;

import org.displaytag.decorator.TableDecorator;

public class SelectPosDecorator extends TableDecorator {

	
	public String getId() {
		PWSPoS pos = (PWSPoS) this.getCurrentRowObject();
		String posHref = "";
		// Only the name is escaped, so a name such as "A<B" displays literally instead of opening
		// a tag, while the id is concatenated as is.
		posHref = "<a id = \"" + pos.getId() + "\" href=\"javascript: selItem("+pos.getId()+")\">" + escapeHtml(pos.getPosName())+ "</a>";
		return posHref;
	}

	/**
	 * Escapes the five HTML-significant characters, so "A&B" becomes "A&amp;B"; null stays null.
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each character is handled on its own, so the ampersand emitted inside "&lt;" is
			// never escaped a second time.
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

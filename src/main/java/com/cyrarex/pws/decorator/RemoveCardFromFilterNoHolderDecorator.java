/*
 * Renders each card id as a link to selectCards.do with action=remove for that card, showing the
 * id alone.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.blogic.PWSCard;

import org.displaytag.decorator.TableDecorator;

public class RemoveCardFromFilterNoHolderDecorator extends TableDecorator {
	public String getId() {
		PWSCard crd = (PWSCard) this.getCurrentRowObject();
		String crdHref = "<a id = \"" + crd.getId() +
			"\" href=\"./selectCards.do?action=remove&card=" + crd.getId() +
			"\">" + crd.getId() + "</a>";
		return crdHref;
	}
}

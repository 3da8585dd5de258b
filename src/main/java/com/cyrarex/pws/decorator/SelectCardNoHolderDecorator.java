/*
 * Renders the id column of a displaytag table as a link that calls the page's JavaScript win
 * function, reading each row as a PWSCard and the user from session attribute userPrinipal.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCard;

import org.displaytag.decorator.TableDecorator;

public class SelectCardNoHolderDecorator extends TableDecorator {

	public String getId() {
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSCard card = (PWSCard) this.getCurrentRowObject();
		String cardHref = "";
		// A row whose id equals "-1000" gets a no-argument win() call with a translated label,
		// while every other card passes its id and a blank second argument.
		if (card.getId().equals("-1000"))
			cardHref = "<a href=\"javascript: win()\">" + user.getTransText("Все карты") + "</a>";
		else
			cardHref = "<a href=\"javascript: win(" + card.getId() + ",' ')\">" + card.getId()+ "</a>";
		return cardHref;
	}
}

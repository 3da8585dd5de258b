/*
 * Each row's id cell becomes a link that calls the page function win. The all-cards row calls it
 * with no argument, and any other row passes the card id and holder name. The name is escaped
 * twice: for JavaScript inside the call and for HTML in the visible link text.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCard;

import org.displaytag.decorator.TableDecorator;

/**
 * Decorator rendering card links for the card selection window;
 * the card id "-1000" stands for all cards.
 */
public class SelectCardDecorator extends TableDecorator {
  public String getId() {
    PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
    PWSCard card = (PWSCard)this.getCurrentRowObject();
    String cardHref = "";
    if (card.getId().equals("-1000")) {
    		cardHref = "<a href=\"javascript: win()\">"+user.getTransText("Все карты")+"</a>";
    }
    else {
    	// A null holder name passes an empty string to win and leaves the link text as the bare
    	// id.
    	cardHref = "<a href=\"javascript: win(" + card.getId() +
			",'" +
			(card.getCardholderName() == null?"":escapeJs(card.getCardholderName()))+"')\">" + card.getId();
    		if (card.getCardholderName() != null) {
    			cardHref += " (" + escapeHtml(card.getCardholderName()) + ")</a>";
    		}
    		else {
    			cardHref += "</a>";
  	    }
    }
    return cardHref;
  }

  private static String escapeJs(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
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

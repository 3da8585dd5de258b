/*
 * Struts form that carries a list of card users and a list of card statistics between action and
 * view. It has no validation or reset of its own.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.PWSCardStat;
import com.cyrarex.pws.blogic.PWSLnrCardUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForm;

public class LnrCardsForm extends ActionForm {

	
	private ArrayList <PWSCardStat> cardstats;
	private List <PWSLnrCardUser> cardsList;
	
	public List <PWSLnrCardUser> getCardsList() {
		return cardsList;
	}

	public void setCardsList(List <PWSLnrCardUser> cardsList) {
		this.cardsList = cardsList;
	}

	public ArrayList <PWSCardStat> getCardstats() {
		return cardstats;
	}

	public void setCardstats(ArrayList <PWSCardStat> cardstats) {
		this.cardstats = cardstats;
	}

}

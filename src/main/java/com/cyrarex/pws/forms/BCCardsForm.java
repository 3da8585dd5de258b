/*
 * Holds a list of card users and a list of card statistics for one view; both are set and read
 * whole, with no validation or reset logic.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.PWSBCCardUser;
import com.cyrarex.pws.blogic.PWSCardStat;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForm;

public class BCCardsForm extends ActionForm {

	private List<PWSBCCardUser> cardsList;

	public List<PWSBCCardUser> getCardsList() {
		return cardsList;
	}

	public void setCardsList(List<PWSBCCardUser> cardsList) {
		this.cardsList = cardsList;
	}

	/**
	 * Typed as ArrayList, unlike cardsList, so the setter needs that concrete type.
	 */
	private ArrayList<PWSCardStat> cardstats;

	public ArrayList<PWSCardStat> getCardstats() {
		return cardstats;
	}

	public void setCardstats(ArrayList<PWSCardStat> cardstats) {
		this.cardstats = cardstats;
	}

}

/*
 * Fills the Lnr cards form from the logged-in user before the page is shown. The user's card
 * statistics and Lnr card list are copied onto the form, and loadPage just forwards to the input
 * page.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCardStat;
import com.cyrarex.pws.forms.LnrCardsForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LnrCardsAction extends TemplateAction {
	protected void prepareData(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		PWSUser user = getUser(req);
		// The cast needs getCardstats to return an ArrayList at runtime; any other List class
		// would raise ClassCastException here.
		ArrayList<PWSCardStat> cardstats = (ArrayList<PWSCardStat>)user.getCardstats();
		LnrCardsForm form = (LnrCardsForm)actionForm;
		form.setCardstats(cardstats);
		form.setCardsList(user.getLnrCards());
		
	}
	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res)
	throws Exception {
		return mapping.getInputForward();
	}
}

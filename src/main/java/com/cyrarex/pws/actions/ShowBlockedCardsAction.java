/*
 * Lists block-card and change-holder requests for a chosen set of cards within a date period.
 * prepareData puts the user's card list on the request in the non-popup selection mode. loadPage
 * first fills the popup filter caption, while loadHandler goes straight to getRequests.
 * getRequests checks and parses the period, then stores it and both result lists in the session.
 * It always returns to the input page, with an error message attached when a step fails.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSRequestChHolder;
import com.cyrarex.pws.blogic.PWSRequestLostCard;
import com.cyrarex.pws.forms.ShowBlockedCardsForm;
import com.utils.common5.ADate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ShowBlockedCardsAction extends TemplateAction {

	protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
		log.info("ShowBlockedCardsAction  prepareData");
        // In popup mode the cards are chosen elsewhere, so no list is loaded here; a list already
        // on the request is kept rather than reloaded.
        if (!getUser(req).isPopupCardSelection() && req.getAttribute("cards") ==  null) {
            req.setAttribute("cards", PWSDictionary.getCards(getUser(req)));
        }
	}

	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
		log.info("ShowBlockedCardsAction  loadPage");
		ShowBlockedCardsForm form = (ShowBlockedCardsForm)actionForm;
        if (getUser(req).isPopupCardSelection()) {
            // An empty filter means all cards. The caption is then the translated word for all; a
            // single card number is shown as it is; several cards show the first three plus an
            // ellipsis, so "1,2,3,4" gives "1,2,3...".
            form.setAllCards(form.getCardsForFilter().isEmpty());
            if (form.getCardsForFilter().isEmpty()) {
                form.setCardFilterCaption(getUser(req).getTransText("все"));
            }
            else {
                form.setCardFilterCaption(form.getCardsForFilter().split(",").length == 1 ?
                        form.getCardsForFilter() : getCardsCaption(form.getCardsForFilter()));
            }
        }
		return getRequests(mapping, req,form);
	}

	
	protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
		log.info("ShowBlockedCardsAction loadHandler");
		ShowBlockedCardsForm form = (ShowBlockedCardsForm)actionForm;
		return getRequests(mapping, req,form);
	}
	

	private ActionForward getRequests(ActionMapping mapping, HttpServletRequest req, ShowBlockedCardsForm form) throws Exception {
		// Page size defaults to 50 rows when the request carries none; it is only passed on as a
		// request attribute.
		String numRows = req.getParameter("numRows");
		if (numRows == null) numRows = "50";
		ActionMessages actionErrors = new ActionMessages();
		Date bDate = null;
		Date eDate = null;
		try {
			// Any exception from these two checks, or any non-parse failure later in this block,
			// lands in the outer catch and reports a wrongly given time. Only a ParseException
			// from the next two parses reports a date that does not exist.
			ADate.parse(form.getBdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
			ADate.parse(form.getEdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", true);
			try {
				bDate = ADate.parse(form.getBdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
			} catch (ParseException e) {
				log.error(e);
				actionErrors.add("periodError", new ActionMessage(
						getUser(req).getTransText("Неправильно задан период: дата {0} не существует.", 1).replace("{0}", form.getBdatecb()), false));
				saveErrors(req, actionErrors);
				return mapping.getInputForward();
			}
			try {
				eDate = ADate.parse(form.getEdatecb(), getUser(req).isHideTime() ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss");
			} catch (ParseException e) {
				log.error(e);
				actionErrors.add("periodError", new ActionMessage(
						getUser(req).getTransText("Неправильно задан период: дата {0} не существует.", 1).replace("{0}", form.getEdatecb()), false));
				saveErrors(req, actionErrors);
				return mapping.getInputForward();
			}
			// The order check runs before the end date is moved to 23:59:59, so a period that
			// begins and ends on the same day passes.
			if (bDate.after(eDate)) {
				actionErrors.add("periodError", new ActionMessage(
						getUser(req).getTransText("Неправильно задан период: начало позднее чем окончание.", 1), false));
				saveErrors(req, actionErrors);
				return mapping.getInputForward();
			}
		} catch (Exception e) {
			log.error(e);
			actionErrors.add("periodError", new ActionMessage(
					getUser(req).getTransText("Неправильно задан период: неверно указано время.", 1), false));
			saveErrors(req, actionErrors);
			return mapping.getInputForward();
		}

		// Если режим без времени, то заменить на 23:59:59
		if(getUser(req).isHideTime()) {
			// With time hidden only days are entered, so the end date is moved to the last second
			// of its day and requests from that whole day fall inside the period; an end of D
			// 00:00:00 becomes D 23:59:59.
			Calendar dt = Calendar.getInstance();
			dt.setTime(eDate);
			dt.set(Calendar.SECOND, 59);
			dt.set(Calendar.MINUTE, 59);
			dt.set(Calendar.HOUR_OF_DAY, 23);
			eDate = dt.getTime();
		}

		req.getSession().setAttribute("bdatecb", bDate);
		req.getSession().setAttribute("edatecb", eDate);
		req.setAttribute("numRows", numRows);

		try {
            String cards = "";
            if (getUser(req).isPopupCardSelection())
                cards = form.getCardsForFilter();
            else
                cards = form.getCardId();
            // A value of -1000 is turned into an empty card string before both queries.
            if (cards.equals("-1000"))
                cards = "";
			req.getSession().setAttribute("BlockCardRequests", PWSRequestLostCard.getRequestsBlockCard(cards, bDate, eDate, getUser(req)));
			req.getSession().setAttribute("ChangeHolderRequests", PWSRequestChHolder.getChangeHolderRequests(cards, bDate, eDate, getUser(req)));
		} catch (Exception e) {
			log.error(e);
			// Both lists are removed so results of an earlier search are not left in the session
			// next to the error.
			req.getSession().removeAttribute("BlockCardRequests");
			req.getSession().removeAttribute("ChangeHolderRequests");
			actionErrors.add("periodError", new ActionMessage(
					getUser(req).getTransText("Ошибка при загрузке заявок.", 1), false));
			saveErrors(req, actionErrors);
		}



		return mapping.getInputForward();
	}

}

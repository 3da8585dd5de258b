/*
 * Handles a page for requests to change a card's holder: it lists cards with holder names, fills
 * the current holder for a chosen card, and queues, deletes or sends holder-change tasks on the
 * user's task object. prepareData puts the card list into the request, and loadPage reads it back
 * from there to look up the holder.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class ChangeHolderTaskAction extends TemplateAction {
	private static Log log = LogFactory.getLog(ChangeHolderTaskAction.class);

	/**
	 * Returns the add_value of the entry whose id matches, or "" when none matches or the value is
	 * null; if several entries share the id, the last one wins.
	 */
	private String getHolderName(final String cardID, final List<PWSDictionaryEntry> cards) {
		String nameHolder = "";
		for (PWSDictionaryEntry card : cards) {
			if (card.getId().equals(cardID)) {
				if (card.getAdd_value() != null) {
					nameHolder = card.getAdd_value();
				} 
				else {
					nameHolder = "";
				}
			}
		}
		return nameHolder;
	}

	@Override
	protected void prepareData(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		req.setAttribute("cards", PWSDictionary.getOnceCardsWithHolder(getUser(req), true));
		req.getSession().setAttribute("changeHolderTaskList", getUser(req).getTaskToSend().getChangeHolderTaskList());
	}

	@Override
	protected ActionForward loadPage(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		DynaActionForm form = (DynaActionForm) actionForm;
		// An empty card id clears the send-immediately flag.
		if (form.get("cardId").equals("")) {
			form.set("sendOC", Boolean.valueOf(false));
		}
		// A card id in the request takes precedence over the one already in the form.
		String cardID = req.getParameter("cardID");
		if (cardID == null) {
			cardID = form.getString("cardId");
		}
		log.info("cardID = " + cardID);
		if (cardID != null) {
			List<PWSDictionaryEntry> cards = (List<PWSDictionaryEntry>) (req.getAttribute("cards"));
			form.set("cardId", cardID);
			String holder = getHolderName(cardID, cards);
			log.info("holder = " + PWSUser.getUTFText(holder, Integer.valueOf(0)));
			// The holder name is converted with getUTFText before it goes to the form.
			form.set("holderName", PWSUser.getUTFText(holder, Integer.valueOf(0)));
		}
		String delID = req.getParameter("delID");
		// A delID parameter removes that queued holder-change task.
		if (delID != null) {
			getUser(req).getTaskToSend().deleteChangeHolder(delID);
		}
		return mapping.getInputForward();
	}

	@Override
	protected ActionForward loadHandler(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		ActionMessages actionErrors = new ActionMessages();
		DynaActionForm form = (DynaActionForm) actionForm;
		log.info("loadHandler");
		// A checkbox parameter is sent only when ticked, so its presence alone gives true.
		form.set("sendOC", Boolean.valueOf(req.getParameter("sendOC") != null));
		int canSendOCImm = getUser(req).getCanSendOCImm();
		int sendOC = 0;
		// 0 lets the user choose, 1 never sends at once, 2 always does; any other value leaves
		// sendOC at 0.
		if (canSendOCImm == 0) {
			sendOC = ((Boolean) form.get("sendOC")).booleanValue() ? 1 : 0;
		}
		if (canSendOCImm == 1) {
			sendOC = 0;
		}
		if (canSendOCImm == 2) {
			sendOC = 1;
		}

		boolean isSubmit = false;
		if (req.getParameter("submit") != null) {
			isSubmit = req.getParameter("submit").equals("1");
		}
		if (isSubmit) {
			int result = getUser(req).getTaskToSend().addChangeHolderTask(form.getString("cardId"), form.getString("newHolderName"), form.getString("holderName"), sendOC);
			// A result of 0 means the task was created; the message then says whether it was also
			// sent.
			if (result == 0) {
				String resultMsg;
				if (sendOC == 0) {
					resultMsg = "Заявка на изменение держателя создана. После проверки не забудьте отправить заявки.";
				} 
				else {
					resultMsg = "Заявка на изменение держателя создана и отправлена.";
				}
				actionErrors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(getUser(req).getTransText(resultMsg), false));
				saveMessages(req, actionErrors);
			} 
			else {
				actionErrors.add("result", new ActionMessage(getUser(req).getTransText("Ошибка при создании заявки. Заявка не создана."), false));
				saveErrors(req, actionErrors);
			}
			// The form is reset after every submission, whether creation worked or failed.
			form.reset(mapping, req);
		} 
		else {
			String sendAll = req.getParameter("sendAll");
			// Without a submit, a sendAll parameter sends all queued holder-change tasks.
			if (sendAll != null) {
				getUser(req).getTaskToSend().sendAllChangeHolder();
			}
		}
		// Puts the flag into the request for the page, after the reset if there was a submission.
		req.setAttribute("sendOC", form.get("sendOC"));
		return mapping.getInputForward();
	}
}

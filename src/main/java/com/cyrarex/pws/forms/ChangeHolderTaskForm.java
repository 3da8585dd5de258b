/*
 * Validates a request to change a card's holder name. validate returns null when sendAll is
 * present. Otherwise it requires a cardId that passes the work-card check and copies that card's
 * holder name from the request's cards list into holderName. It then rejects the card if the
 * session task list already has an unsent task for it, and finally checks the new holder name. The
 * early checks add one error and throw, which ends validation in the catch; the two name checks
 * can both add errors.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCard;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.PWSRequestChHolder;

import java.text.MessageFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;

public class ChangeHolderTaskForm extends DynaActionForm {
	private Log log = LogFactory.getLog(this.getClass());

	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		log.info("validate");
		String sendAll=request.getParameter("sendAll");
		if (sendAll != null) {
			return null;
		}
		PWSUser user = (PWSUser) request.getUserPrincipal();

		ActionErrors errors = new ActionErrors();
		try {

			// Empty or "-1000" counts as no card chosen; holderName is blanked so no holder is
			// shown.
			if (getString("cardId").isEmpty() || getString("cardId").equals("-1000")) {
				set("holderName", "");
				errors.add(
						"cardId",
						new ActionMessage("errorFormsArg0", user
								.getTransText("Обязательное поле")));
				throw new Exception();
			}
			if(!PWSCard.checkCard(getString("cardId"), user
				.getWorkCards())){
				String msg = "Неверный номер карты";
				errors.add("result", new ActionMessage("errorFormsArg0",
						user.getTransText(msg)));
				throw new Exception();
			}			
			
			String newTaskCard = getString("cardId");
			String selectedCard = getString("cardId");
			List<PWSDictionaryEntry> cards = (List<PWSDictionaryEntry>) request
					.getAttribute("cards");
			log.info("selectedCard = " + selectedCard);
			// Matches the chosen card by ID. A null add_value sets holderName to empty, and with
			// no match holderName keeps the empty value set by reset.
			for (PWSDictionaryEntry card : cards) {
				if (card.getId().equals(selectedCard)) {
					log.info("card.getAdd_value() = " + card.getAdd_value());
					if (card.getAdd_value() != null) {
						set("holderName", card.getAdd_value());
					} else {
						set("holderName", "");
					}
				}
			}

			@SuppressWarnings("unchecked")
			List<PWSRequestChHolder> changeHolderTaskList = (List<PWSRequestChHolder>) request
					.getSession()
					.getAttribute("changeHolderTaskList");
			// An existing task blocks the new one only when its card number matches and its send
			// status is 0; if there is no session list, the check is skipped.
			if (changeHolderTaskList != null) {
				for (PWSRequestChHolder changeHolder : changeHolderTaskList) {
					if (changeHolder.getCardNum().equals(newTaskCard)
							&& changeHolder.getSendStatus() == 0) {
						String pattern = user.getTransText("Невозможно "
								+ "создать "
								+ "заявку на изменение держателя "
								+ "карты №{0}, "
								+ "т.к. существует неотправленная "
								+ "заявка по этой карте. "
								+ "Для создания новой заявки отправьте или "
								+ "отмените предыдущую.");
						// {0} in the translated pattern is filled with the card number, so cardId
						// "1234" gives a message naming card №1234.
						String msg = MessageFormat.format(pattern, newTaskCard);
						errors.add("result", new ActionMessage("errorFormsArg0",
								msg));
						throw new Exception();
					}
				}

			}

			// These two checks add errors without throwing, so a name over 40 characters that also
			// has a forbidden character reports both.
			if(!getString("newHolderName").matches("[^><\"'&]*")){
				String msg="В имени держателя недопустимы символы:";
				errors.add("newHolderName", new ActionMessage(
						"errorFormsArg0", user.getTransText(msg)+" \" ' & > <"));
			}
			if(getString("newHolderName").length()>40){
				String msg="Длина нового имени держателя превышает 40 символов";
				errors.add("newHolderName", new ActionMessage(
						"errorFormsArg0", user.getTransText(msg)));
			}		
			
		} catch (Exception e) {
			log.error(e.getMessage());
			log.trace(e);
		}
		return errors;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// sendOC is forced to false only when the request carries no sendOC parameter, so a
		// submitted value is kept.
		if(request.getParameter("sendOC")==null) set("sendOC",false);
		set("cardId","");
		set("newHolderName","");
		set("holderName", "");

	}

}

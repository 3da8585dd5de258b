/*
 * Validates the unblock-card form before its action runs, unless the request carries a "sendAll"
 * parameter. The card field it checks depends on the user's popup card-selection mode: a single
 * "cardId" in popup mode, otherwise the "cardIdList" array. Each card must be among the user's
 * cards blocked by the user, and the comment is then checked for forbidden characters and length.
 * Each failing check adds one message and throws to skip the remaining checks, so at most one
 * error comes back. reset clears the fields before Struts fills them from the request.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCard;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.DynaActionForm;

public class UnblockCardForm extends DynaActionForm {
	private Log log = LogFactory.getLog(this.getClass());
	@Override
	public ActionErrors validate(ActionMapping mapping,HttpServletRequest request) {
		String sendAll = request.getParameter("sendAll");
		// A null result means Struts treats validation as passed, so a "sendAll" request skips
		// every check below.
		if(sendAll!=null) return null;
	
		PWSUser user = (PWSUser)request.getUserPrincipal();	
		ActionErrors errors = new ActionErrors();
		try {
			if(!user.isPopupCardSelection()) {
				if (getStrings("cardIdList").length == 0) 
				{
					errors.add("cardIdList",new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле", 1)));
					throw new Exception();
				}
				for(String c : getStrings("cardIdList")) validateOneCard(c,request,errors);
			} else {
				// The value "-1000" is rejected in the same way as an empty selection.
				if (getString("cardId").isEmpty() || getString("cardId").equals("-1000")) 
				{
					errors.add("cardId",new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле", 1)));
					throw new Exception();
				}
				validateOneCard(getString("cardId"),request,errors);
									
			}
			// проверка валидности введенного комментария
			if (!getString("unblockComment").matches("[^><\"'&]*")) 
			{
				// The pattern accepts any string, including an empty one, that contains none of >
				// < " ' &, so "ok 1" passes and "a&b" fails.
				String msg = "В комментарии недопустимы символы:";
				errors.add("unblockComment",new ActionMessage("errorFormsArg0", user.getTransText(msg)+" \" ' & > <"));
				throw new Exception();
			}
			if (getString("unblockComment").length() > 40)
			{
				// A 40-character comment passes, while 41 characters fail.
				String msg = "Длина комментария превышает 40 символов";
				errors.add("unblockComment",new ActionMessage("errorFormsArg0", user.getTransText(msg)));
				throw new Exception();
			}
				
		} catch (Exception e) {
			// The exceptions thrown above only end the checks and carry no message, so
			// getMessage() logs null; the errors already added are still returned.
			log.error(e.getMessage());
			log.trace(e);
		}			
		return errors;
	}


	/**
	 * Checks one card against the user's blocked-by-user cards and reports a failure under
	 * "result" with the card number, then throws so the caller's loop stops at the first bad card.
	 */
	private void validateOneCard(String card,  HttpServletRequest request, ActionErrors errors) throws Exception
	{
		PWSUser user = (PWSUser)request.getUserPrincipal();
		if (!PWSCard.checkCard(card,user.getBlockedByUserCards()))
		{
			String msg = "Неверный номер карты : "+card;
			errors.add("result",new ActionMessage("errorFormsArg0",user.getTransText(msg)));
			throw new Exception();
		}
	
	}

	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) 
	{
		super.reset(mapping, request);
		// sendOC is reset to false only when the request lacks it, so a missing parameter reads as
		// false after population.
		if(request.getParameter("sendOC")==null) set("sendOC",false);
		set("unblockComment","");
		set("cardId", "");
		set("cardIdList", new String[] {});		
	}	
}

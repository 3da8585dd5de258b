/*
 * Renders cells for a DisplayTag table of RequestOnlLimitCard rows. Unsent requests (send status
 * 0) get the "notSend" row class and id and a cancel link, and the limit type code is turned into
 * a translated label. The daily, weekly and monthly limit cells all pick their number format from
 * that same type code. Type 1 prints whole numbers, type 2 uses the user's cost pattern, and type
 * 3 uses the cost or amount pattern depending on getCurrency. The PWSUser comes from the session
 * attribute "userPrinipal".
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

/** Оформляет строки таблицы заявок на онлайн-лимиты карт: статус отправки, тип лимита, суммы лимитов и ссылку отмены
 */

public class CreateOnlLimCardDecorator extends TableDecorator {
	private static Log log = LogFactory.getLog(CreateOnlLimCardDecorator.class);

	public String addRowClass()
	{
		if (((RequestOnlLimitCard)getCurrentRowObject()).getSendStatus()== 0 )
			return "notSend";
		else return null;
	}
	/* (non-Javadoc)
	 * @see org.displaytag.decorator.TableDecorator#addRowId()
	 */
	@Override
	public String addRowId() {

		if (((RequestOnlLimitCard)getCurrentRowObject()).getSendStatus()== 0 )
			return "notSend";
		else return super.addRowId();
	}

	public String getSendStatus(){
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		String strNotSend = "Not sent";
		String strSend = "Sent";
		strNotSend = user.getTransText("Создана");
		strSend = user.getTransText("Отправлена");
		RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard)getCurrentRowObject();
		int status = requestOnlLimitCardLim.getSendStatus();
		if (status==0)
			return strNotSend;
		else return strSend;
	}

	public String getTypeLimit(){
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard)getCurrentRowObject();
		int typeLimit = requestOnlLimitCardLim.getTypeLimit();
		// Codes 1, 2 and 3 each map to their own translated label, and any other value, including
		// 0 or a negative, gets the "не определено" label.
		switch (typeLimit) {
		case 1: return user.getTransText("по количеству");
		case 2: return user.getTransText("по сумме");
		case 3: return user.getTransText("по кошельку");
		default: return user.getTransText("не определено");
		}

	}

	public String getDeleteAction(){
		String result = "<a href=\"createOnlLimit.do?oper=delete&id={0}\">{1}</a>";
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		RequestOnlLimitCard requestOnlLimitCardLim = (RequestOnlLimitCard)getCurrentRowObject();
		// The request id is turned into a string before formatting because MessageFormat would
		// otherwise apply locale number grouping, printing 12345 as "12,345" in the id parameter.
		Integer id = requestOnlLimitCardLim.getRequestId();
		if (requestOnlLimitCardLim.getSendStatus() == 0)
			return MessageFormat.format(result, id.toString(), user.getTransText("отменить"));
		else return "";
	}

	public String getDailyLimit() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		int typeLim = ((RequestOnlLimitCard)getCurrentRowObject()).getTypeLimit();  
		if (typeLim == 1){
			// The pattern "#" prints an integer with no grouping or fraction, so a count of 5.0
			// shows as "5". DecimalFormat rounds a fractional value half-even, so 2.5 gives "2".
			amountFormat = new DecimalFormat("#");
		} else if (typeLim == 2){
			amountFormat = new DecimalFormat(user.getCostNumberPattern());
		}
		else if (typeLim == 3){
			// For type 3, getCurrency true selects the cost pattern and false selects the amount
			// pattern.
			if (((RequestOnlLimitCard)getCurrentRowObject()).getCurrency())
				amountFormat = new DecimalFormat(user.getCostNumberPattern());
			else
				amountFormat = new DecimalFormat(user.getAmountNumberPattern());
		}



		// For a type outside 1 to 3, amountFormat stays null and the cell is left empty.
		if (amountFormat == null)
			return "";
		return amountFormat.format(((RequestOnlLimitCard)getCurrentRowObject()).getDailyLimit());
	}	
	/**
	 * Applies the same type-based format choice as getDailyLimit, to the value of getWeeklyLimit.
	 */
	public String getWeeklyLimit() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		int typeLim = ((RequestOnlLimitCard)getCurrentRowObject()).getTypeLimit();  
		if (typeLim == 1){
			amountFormat = new DecimalFormat("#");
		} else if (typeLim == 2){
			amountFormat = new DecimalFormat(user.getCostNumberPattern());
		}
		else if (typeLim == 3){
			if (((RequestOnlLimitCard)getCurrentRowObject()).getCurrency())
				amountFormat = new DecimalFormat(user.getCostNumberPattern());
			else
				amountFormat = new DecimalFormat(user.getAmountNumberPattern());
		}

		if (amountFormat == null)
			return "";
		return amountFormat.format(((RequestOnlLimitCard)getCurrentRowObject()).getWeeklyLimit());
	}	
	/**
	 * Applies the same format choice again, to getMonthlyLimit. Any change to the rule must be
	 * made in all three methods to keep the columns consistent.
	 */
	public String getMonthlyLimit() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		int typeLim = ((RequestOnlLimitCard)getCurrentRowObject()).getTypeLimit();  
		if (typeLim == 1){
			amountFormat = new DecimalFormat("#");
		} else if (typeLim == 2){
			amountFormat = new DecimalFormat(user.getCostNumberPattern());
		}
		else if (typeLim == 3){
			if (((RequestOnlLimitCard)getCurrentRowObject()).getCurrency())
				amountFormat = new DecimalFormat(user.getCostNumberPattern());
			else
				amountFormat = new DecimalFormat(user.getAmountNumberPattern());
		}


		if (amountFormat == null)
			return "";
		return amountFormat.format(((RequestOnlLimitCard)getCurrentRowObject()).getMonthlyLimit());
	}
}

/*
 * Renders cells and row markup for a DisplayTag table of PWSRequestDR rows. Rows with send status
 * 0 get the "notSend" class and id and a cancel link, while all other rows get neither. Each
 * method reads the current row, and those that produce text fetch the PWSUser stored under the
 * session attribute "userPrinipal" for translated labels and number patterns.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestDR;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

/**
 * Оформляет строки таблицы заявок DR: статус отправки, сумму и ссылку отмены
 */

public class CreateDRDecorator extends TableDecorator {
	private static Log log = LogFactory.getLog(CreateDRDecorator.class);

	/**
	 * Returning null for sent rows adds no class, so only rows with status 0 get the "notSend"
	 * style.
	 */
	public String addRowClass()
	{
		if (((PWSRequestDR)getCurrentRowObject()).getSendStatus()== 0 )
			return "notSend";
		else return null;
	}

	/* (non-Javadoc)
	 * @see org.displaytag.decorator.TableDecorator#addRowId()
	 */
	@Override
	public String addRowId() {
		if (((PWSRequestDR)getCurrentRowObject()).getSendStatus()== 0 )
			return "notSend";
		else return super.addRowId();
	}

	public String getDeleteAction(){
		String result = "<a href=\"createDR.do?delDR={0}&typeOper={1}\">{2}</a>";
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSRequestDR dr = (PWSRequestDR)getCurrentRowObject();
		String idDR = dr.getId();
		Integer typeOper = dr.getTypeOper();
		// Only send status 0 yields a link, and any other status gives an empty cell. typeOper is
		// turned into a string first so that MessageFormat inserts it without locale digit
		// grouping.
		if (dr.getSendStatus() == 0)
			return MessageFormat.format(result, idDR, typeOper.toString(), user.getTransText("отменить"));
		else return "";
	}

	public String getSendStatus(){
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		String strNotSend = "Not sent";
		String strSend = "Sent";
		strNotSend = user.getTransText("Создана");
		strSend = user.getTransText("Отправлена");
		PWSRequestDR dr = (PWSRequestDR)getCurrentRowObject();
		int status = dr.getSendStatus();
		if (status==0)
			return strNotSend;
		else return strSend;
	}

	/**
	 * A getIsCurrency value of 1 selects the user's cost pattern, and any other value selects the
	 * amount pattern.
	 */
	public String getAmount() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		if (((PWSRequestDR)getCurrentRowObject()).getIsCurrency() == 1)
			amountFormat = new DecimalFormat(user.getCostNumberPattern());
		else 
			amountFormat = new DecimalFormat(user.getAmountNumberPattern());

		return amountFormat.format(((PWSRequestDR)getCurrentRowObject()).getAmount());
	}



}

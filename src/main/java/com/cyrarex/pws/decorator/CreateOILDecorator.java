/*
 * Renders cells and row markup for a DisplayTag table of PWSRequestOIL rows. Requests with send
 * status 0 get the "notSend" row class and id, a translated created-status label and a cancel
 * link. Any other status gets the translated sent label and an empty action cell. Amount and quota
 * are formatted with number patterns from the PWSUser found under the session attribute
 * "userPrinipal".
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSRequestOIL;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

/**
 * Оформляет строки таблицы заявок OIL: статус отправки, сумму, квоту и ссылку отмены
 */

public class CreateOILDecorator extends TableDecorator {
	private static Log log = LogFactory.getLog(CreateOILDecorator.class);

	public String addRowClass()
	{
		if (((PWSRequestOIL)getCurrentRowObject()).getSendStatus()== 0 )
			return "notSend";
		else return null;
	}

	/* (non-Javadoc)
	 * @see org.displaytag.decorator.TableDecorator#addRowId()
	 */
	@Override
	public String addRowId() {
		// Sent rows fall back to the superclass's default id, so only unsent rows take the
		// "notSend" id.
		if (((PWSRequestOIL)getCurrentRowObject()).getSendStatus()== 0 )
			return "notSend";
		else return super.addRowId();
	}


	public String getSendStatus(){
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		String strNotSend = "Not sent";
		String strSend = "Sent";
		strNotSend = user.getTransText("Создана");
		strSend = user.getTransText("Отправлена");
		PWSRequestOIL oil = (PWSRequestOIL)getCurrentRowObject();
		int status = oil.getSendStatus();
		if (status==0)
			return strNotSend;
		else return strSend;
	}

	public String getDeleteAction(){
		// The link passes the request id as the delOIL parameter and uses the translated cancel
		// label as its text.
		String result = "<a href=\"createOIL.do?delOIL={0}\">{1}</a>";
		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		PWSRequestOIL oil = (PWSRequestOIL)getCurrentRowObject();
		String idOIL = oil.getId();
		if (oil.getSendStatus() == 0)
			return MessageFormat.format(result, idOIL, user.getTransText("отменить"));
		else return "";
	}

	public String getAmount() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		if (((PWSRequestOIL)getCurrentRowObject()).getIsCurrency() == 1)
			amountFormat= new DecimalFormat(user.getCostNumberPattern());
		else 
			amountFormat= new DecimalFormat(user.getAmountNumberPattern());

		return amountFormat.format(((PWSRequestOIL)getCurrentRowObject()).getAmount());
	}

	/**
	 * Uses the same pattern choice as getAmount: the cost pattern when getIsCurrency is 1,
	 * otherwise the amount pattern.
	 */
	public String getQuota() {

		PWSUser user = (PWSUser) this.getPageContext().getSession().getAttribute("userPrinipal");
		DecimalFormat amountFormat = null;
		if (((PWSRequestOIL)getCurrentRowObject()).getIsCurrency() == 1)
			amountFormat =  new DecimalFormat(user.getCostNumberPattern());
		else 
			amountFormat =  new DecimalFormat(user.getAmountNumberPattern());
		
		return amountFormat.format(((PWSRequestOIL)getCurrentRowObject()).getQuota());
	}


}

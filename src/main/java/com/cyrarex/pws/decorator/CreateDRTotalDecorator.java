/*
 * Shows each row's created and sent DR totals and inserts a subtotal row after each run of
 * consecutive rows with the same service name. finishRow adds the row's two values to running
 * fields and looks ahead one row in the decorated list. When the service changes or the list ends,
 * it formats the sums and has writeSrvTotal append a total row. Rows must arrive grouped by
 * service to get one subtotal per service.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.createDRAction;
import com.cyrarex.pws.blogic.TotalRequestDR;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

/**
 * Выводит суммы заявок DR (созданных и отправленных) с итоговой строкой по каждому сервису
 */

public class CreateDRTotalDecorator extends TableDecorator {

	private static Log log = LogFactory.getLog(createDRAction.class);

	/**
	 * Running sums for the current service group; they persist across rows of the table and are
	 * reset to zero after each subtotal row.
	 */
	private double notSendTotal;
	private double sendTotal;
	private StringBuffer buffer;

	private int getAmountCount() {
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		if (((TotalRequestDR)getCurrentRowObject()).getIsCurrency() == 1)
			return user.getCostDecimalCount();
		else
			return user.getAmountDecimalCount();

	}

	protected StringBuffer getStringBuffer() {
		return buffer;
	}


	private DecimalFormat getFormatAmount() {
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		if (((TotalRequestDR)getCurrentRowObject()).getIsCurrency() == 1)
			return new DecimalFormat(user.getCostNumberPattern());
		else
			return new DecimalFormat(user.getAmountNumberPattern());
	}


	public String getTotalForService() {
		double notSend = ((TotalRequestDR)getCurrentRowObject()).getTotalForService();
		// The exact binary value of the double is rounded half-down and then made absolute, so
		// -2.125 becomes -2.12 and then 2.12.
		BigDecimal notSendRound = new BigDecimal(notSend).
		setScale(getAmountCount(), RoundingMode.HALF_DOWN);
		notSendRound =  notSendRound.abs();
		return getFormatAmount().format(notSendRound);
	}

	public String getTotalSendAmount() {
		double send = ((TotalRequestDR)getCurrentRowObject()).getTotalSendAmount();
		BigDecimal sendRound = new BigDecimal(send).
		setScale(getAmountCount(), RoundingMode.HALF_DOWN);
		sendRound = sendRound.abs(); 
		return getFormatAmount().format(sendRound);
	}

	public String finishRow()
	{

		// get index of current row
		int listindex = ((List<?>)this.getDecoratedObject()).indexOf(this.getCurrentRowObject());
		TotalRequestDR totalRow = (TotalRequestDR)this.getCurrentRowObject();


		String nextSrv=null;

		notSendTotal += totalRow.getTotalForService();
		sendTotal += totalRow.getTotalSendAmount();

		// check whether next row exists
		if (listindex != ((List<?>)this.getDecoratedObject()).size() - 1){
			nextSrv = ((TotalRequestDR)((List<?>)this.getDecoratedObject()).get(listindex + 1)).getServiceName();}


		// A fresh buffer must exist before writeSrvTotal, which appends to this field through
		// getStringBuffer. Rows that close no group return the empty string.
		buffer = new StringBuffer(1000);
		// if next service is different, finish a group
		if (!ObjectUtils.equals(nextSrv, totalRow.getServiceName()))
		{	
			BigDecimal notSendRound = new BigDecimal(notSendTotal).
			setScale(getAmountCount(), RoundingMode.HALF_DOWN);
			BigDecimal sendRound = new BigDecimal(sendTotal).
			setScale(getAmountCount(), RoundingMode.HALF_DOWN);
			writeSrvTotal(totalRow.getServiceName(), getFormatAmount().format(notSendRound), getFormatAmount().format(sendRound));
			notSendTotal = 0;
			sendTotal = 0;
		}
		
		return buffer.toString();
	}

	protected void writeSrvTotal (String service, String notSendTotal, String sendTotal) {
		
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		String totalMsg = user.getTransText("Итого:");
		
		StringBuffer buffer = getStringBuffer();
		buffer.append("\n<tr class=\"total\">");		

		buffer.append("\n<td class = \"alignLeft withoutLeftBorder\">"+ totalMsg +" " +
				service + "</td>\n<td>&nbsp;</td>");
		// The third cell gets the sent total and the fourth the sum of the getTotalForService
		// values.
		buffer.append("\n<td class = \"alignRight\">"+sendTotal+"</td>");
		buffer.append("\n<td class = \"alignRight\">"+notSendTotal+"</td>");
		buffer.append("\n</tr>");


	}
}

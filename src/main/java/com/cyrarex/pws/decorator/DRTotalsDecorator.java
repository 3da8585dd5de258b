/*
 * Shows each row's DR total as an absolute rounded value and inserts a subtotal row after each run
 * of consecutive rows sharing a service name. finishRow adds the row's getTotalForService value to
 * a running field and compares its service with the next row's in the decorated list. When they
 * differ or the list ends, it rounds the sum and calls writeSrvTotal, which appends to the buffer
 * finishRow has just created.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.ReportDRAction;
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
 * Выводит суммы заявок DR с итоговой строкой по каждому сервису
 */

public class DRTotalsDecorator extends TableDecorator {

	private static Log log = LogFactory.getLog(ReportDRAction.class);

	/**
	 * Running sum for the current service group, carried across rows and reset to zero once its
	 * subtotal is written.
	 */
	private double amount;
	private StringBuffer buffer;

	/**
	 * Sets the rounding scale: the cost decimal count when getIsCurrency is 1, otherwise the
	 * amount decimal count.
	 */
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
		double value = ((TotalRequestDR)getCurrentRowObject()).getTotalForService();
		// new BigDecimal(double) keeps the exact binary value, and with scale 2, 0.125 rounds
		// half-down to 0.12.
		BigDecimal valueRound = new BigDecimal(value).
		setScale(getAmountCount(), RoundingMode.HALF_DOWN);
		valueRound =  valueRound.abs();return getFormatAmount().format(valueRound);
	}


	public String finishRow()
	{

		// get index of current row
		int listindex = ((List<?>)this.getDecoratedObject()).indexOf(this.getCurrentRowObject());
		TotalRequestDR totalRow = (TotalRequestDR)this.getCurrentRowObject();
		String nextSrv=null;

		// The raw signed value is summed, so the subtotal is not made absolute the way single-row
		// cells are.
		amount += totalRow.getTotalForService(); 

		// check whether next row exists
		if (listindex != ((List<?>)this.getDecoratedObject()).size() - 1){
			nextSrv = ((TotalRequestDR)((List<?>)this.getDecoratedObject()).get(listindex + 1)).getServiceName();}


		// The buffer must be created before writeSrvTotal, which appends through getStringBuffer.
		// When no group ends, the empty string is returned and nothing follows the row.
		buffer = new StringBuffer(1000);
		// if next service is different, finish a group
		if (!ObjectUtils.equals(nextSrv, totalRow.getServiceName()))
		{			
			BigDecimal amountRound = new BigDecimal(amount).
			setScale(getAmountCount(), RoundingMode.HALF_DOWN);
			writeSrvTotal(totalRow.getServiceName(), getFormatAmount().format(amountRound));
			amount = 0;
		}
		return buffer.toString();
	}

	protected void writeSrvTotal (String service, String amountTotal) {
		
		PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
		String totalMsg = user.getTransText("Итого:");
		StringBuffer buffer = getStringBuffer();
		buffer.append("\n<tr class=\"total\">");		

		buffer.append("\n<td class = \"alignLeft  withoutLeftBorder\">"+ totalMsg + " " +service+"</td>\n<td>&nbsp;</td>");
		buffer.append("\n<td class = \"alignRight\">"+amountTotal+"</td>");
		buffer.append("\n</tr>");


	}
}

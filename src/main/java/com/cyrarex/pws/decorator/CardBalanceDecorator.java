/*
 * Formats the amount columns of a card balance table with displaytag. Each getter reads one value
 * from the current PWSCardBalance row and formats it with a DecimalFormat chosen per row. The
 * user's cost pattern is used when the row is a currency balance, otherwise the user's amount
 * pattern.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSCardBalance;

import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class CardBalanceDecorator extends TableDecorator {
    private static Log log = LogFactory.getLog(CardBalanceDecorator.class);

    /**
     * Возвращает правила отоброжения чисел
     */
    private DecimalFormat getAmountFormat(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        DecimalFormat amountFormat = null;
        // Only isCurrency() equal to 1 selects the cost pattern; 0 or any other value falls to the
        // amount pattern.
        if (((PWSCardBalance) getCurrentRowObject()).isCurrency() == 1) {
            amountFormat = new DecimalFormat(user.getCostNumberPattern());
        } else {
            amountFormat = new DecimalFormat(user.getAmountNumberPattern());
        }
        return amountFormat;
    }

    public String getInBalance(){
        // A new DecimalFormat is built for every cell, reading the user from the session attribute
        // "userPrinipal" each time.
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getInBalance());
    }

    public String getServed(){
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getServed());
    }

    public String getOutBalance(){
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getOutBalance());
    }

    public String getRecharge(){
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getRecharge());
    }

    public String getDebit(){
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getDebit());
    }

    public String getNotRelizedDebit(){
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getNotRelizedDebit());
    }

    public String getNotRelizedRecharge(){
        DecimalFormat amountFormat = getAmountFormat();
        return amountFormat.format(((PWSCardBalance) getCurrentRowObject()).getNotRelizedRecharge());
    }
}

/*
 * Renders the cells of a display-tag table of loyalty cards. One getter per column reads the
 * current row's PWSLnrCardUser and, where needed, the PWSUser kept in the session under
 * "userPrinipal". Numeric cells use MessageFormat with the pattern 0.00, so 12.5 prints as 12.50
 * with the default locale's decimal separator. They are shown only for certain card type ids, many
 * also requiring the user's active discount; otherwise the cell is an empty string. Labels are
 * translated through the user's getTransText.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSLnrCardUser;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class LnrCardsDecorator extends TableDecorator {
    private static Log log = LogFactory.getLog(PWSUser.class);

    /**
     * A card without an expiry date shows the user's translation of a fixed label; otherwise the
     * date is printed as day.month.year.
     */
    public String getExpiryDate(){
        if(((PWSLnrCardUser)getCurrentRowObject()).getExpiryDate()==null){
            PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
            return user.getTransText("Не ограничено");
        }
        MessageFormat fm = new MessageFormat("{0,date,dd.MM.yyyy}");
        Object[] obj = {((PWSLnrCardUser)getCurrentRowObject()).getExpiryDate()};
        return fm.format(obj);
    }

    public String getPrmesDiscount(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        // Both tests must hold: the user has an active discount and the card type id is 3. Type 3
        // without the discount, or any other type, gives an empty cell.
        if(user.getHasActiveDiscount()&&card.getLnrTypesId()==3){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getPrmesDiscount()};
            return fm.format(obj);

        }
        return "";
    }

    public String getCardStateName(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        String status=card.getCardStateName();
        // A link to blockCard.do is appended after the state name only for state number 1 and a
        // user allowed to report lost cards. The query parameter is cardId when the user picks
        // cards in a popup and cardIdList otherwise.
        if(card.getCardStateNumber()==1&&user.isAllowLostCard())
           status=status+" <a href=\"blockCard.do?"+(user.isPopupCardSelection()?"cardId":"cardIdList")+"="+card.getCardNumber()+"\" class=\"link\">"+"("+user.getTransText("блокировать")+")"+"</a>";
        return status;
    }

    public String getPopravkaBonus(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        if(user.getHasActiveDiscount()&&card.getLnrTypesId()==3){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getPopravkaBonus()};
            return fm.format(obj);

        }
        return "";
    }

    public String getPopravkaDiscount(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        if(user.getHasActiveDiscount()&&card.getLnrTypesId()==3){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getPopravkaDiscount()};
            return fm.format(obj);

        }
        return "";
    }

    public String getOldBonus(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        // The old bonus needs only type id 3, not the user's discount flag.
        if(card.getLnrTypesId()==3){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getOldBonus()};
            return fm.format(obj);

        }
        return "";
    }


    public String getCurrentBonus(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        // Every type except 1 shows its current bonus; the maximum bonus below follows the same
        // rule.
        if(card.getLnrTypesId()!=1){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getCurrentBonus()};
            return fm.format(obj);

        }
        return "";
    }

    public String getMaxBonus(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        if(card.getLnrTypesId()!=1){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getMaxBonus()};
            return fm.format(obj);

        }
        return "";
    }

    public String getPopravkaPeriod(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        if(user.getHasActiveDiscount()&&card.getLnrTypesId()==3){
            return card.getPopravkaPeriod();

        }
        return "";
    }


    public String getSumDiscount(){
        PWSUser user = (PWSUser) getPageContext().getSession().getAttribute("userPrinipal");
        PWSLnrCardUser card=(PWSLnrCardUser)getCurrentRowObject();
        // Type 3 with an active discount shows the summed discount, and types other than 2, 3, 6
        // and 7 show the discount percent. Traced: type 1 prints its percent, while type 3 without
        // the discount passes neither test and gets an empty cell. Types 2, 6 and 7 always give an
        // empty cell.
        if(user.getHasActiveDiscount()&&card.getLnrTypesId()==3){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getSumDiscount()};
            return fm.format(obj);

        }
        if(card.getLnrTypesId()!=2&&card.getLnrTypesId()!=7&&card.getLnrTypesId()!=6&&card.getLnrTypesId()!=3){
            MessageFormat fm = new MessageFormat("{0,number,0.00}");
            Object[] obj = {card.getDiscountPercent()};
            return fm.format(obj);

        }
        return "";
    }

    /**
     * The card number becomes a black link to reportParams.do that carries the same number as
     * cardId.
     */
    public String getCardNumber(){
        String card = ((PWSLnrCardUser)getCurrentRowObject()).getCardNumber();
        return "<a href=\"reportParams.do?cardId="+card+"\" style = \"color: black\" >"+card+"</a>";}
}

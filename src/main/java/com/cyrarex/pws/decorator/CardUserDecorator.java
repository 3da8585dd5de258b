/*
 * Renders a displaytag table of card and service rows. Column getters read the current PWSCardUser
 * row and format it using the session user stored under "userPrinipal", which supplies the
 * translations and number patterns. They return empty text when the row has no service name. After
 * each row, finishRow compares the row's card number with the next list element's card number.
 * When they differ, it emits a block of extra HTML rows for that card: bonus, RFID tags, online
 * card, tank, actions, and a spacer. A card's rows must therefore be adjacent in the list to get
 * one block per card.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.PWSCardUser;
import com.cyrarex.pws.blogic.PWSMifare;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.displaytag.decorator.TableDecorator;

public class CardUserDecorator  extends TableDecorator {
    private static Log log = LogFactory.getLog(BlockCardDecorator.class);

    /**
     * Holds the HTML footer for the current row. finishRow replaces it for every row, and
     * writeSrvTotal and its helpers append to it.
     */
    private StringBuffer buffer;

    /**
     * Returns null until finishRow has run once, so writeSrvTotal can be called only from inside
     * finishRow.
     */
    protected StringBuffer getStringBuffer() {
        return buffer;
    }

    /**
     * Maps quota type codes 0, 1 and 2 to three translated labels, and any other code to empty
     * text. Rows whose service name is null get empty text whatever their code.
     */
    public String getQuotaType() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        Integer quotaType = ((PWSCardUser)getCurrentRowObject()).getQuotaType();
        if (((PWSCardUser)getCurrentRowObject()).getServiceName() == null) {return "";}
        String strType = "";

        // For example, a quotaType of 2 yields the translation of the third key, and a quotaType
        // of 5 yields "".
        switch (quotaType)
        {
            case 0:
                strType = user.getTransText("Н");
                break;
            case 1:
                strType = user.getTransText("С");
                break;
            case 2:
                strType = user.getTransText("М");
                break;
            default:
                strType = "";
                break;
        }
        return strType;
    }

    /**
     * Joins the name and unit, so name "Fuel" and unit "l" give "Fuel (l)". A null or empty name
     * gives "".
     */
    public String getServiceName() {
        String serviceName = ((PWSCardUser)getCurrentRowObject()).getServiceName();
        String serviceUnit = ((PWSCardUser)getCurrentRowObject()).getServiceUnit();

        if (serviceName == null) {return "";}
        if (!serviceName.equals(""))
            return serviceName + " (" + serviceUnit + ")";
        else
            return "";
    }

    /**
     * Quota kind 1 and quota kind 0 each map to their own translated label. Every other value, and
     * any row without a service name, gives "".
     */
    public String getQuotaKind() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        Integer quotaKind = ((PWSCardUser)getCurrentRowObject()).getQuotaKind();
        if (((PWSCardUser)getCurrentRowObject()).getServiceName() == null) {return "";}
        String strType = "";

        if (quotaKind  == 1)
            strType = user.getTransText("И");
        else if (quotaKind == 0 )
            strType = user.getTransText("О");
        else strType = "";
        return strType;
    }

    /**
     * The format depends on isCurrency. A value of 1 selects the user's cost pattern, and any
     * other value selects the amount pattern. getBalanceQuota and getQuota make the same choice.
     */
    public String getBalance() {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        if (((PWSCardUser)getCurrentRowObject()).getServiceName() == null) {return "";}
        DecimalFormat format = null;
        if (((PWSCardUser)getCurrentRowObject()).getIsCurrency() == 1) {
            format = new DecimalFormat(user.getCostNumberPattern());
        } else {
            format = new DecimalFormat(user.getAmountNumberPattern());
        }
        return format.format(((PWSCardUser)getCurrentRowObject()).getBalance());
    }

    /**
     * Uses the same pattern choice as getBalance, applied to the quota balance.
     */
    public String getBalanceQuota() {
        if (((PWSCardUser)getCurrentRowObject()).getServiceName() == null) {return "";}
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        DecimalFormat format = null;
        if (((PWSCardUser)getCurrentRowObject()).getIsCurrency() == 1) {
            format = new DecimalFormat(user.getCostNumberPattern());
        } else {
            format = new DecimalFormat(user.getAmountNumberPattern());
        }

        return format.format(((PWSCardUser)getCurrentRowObject()).getBalanceQuota());
    }

    /**
     * Uses the same pattern choice as getBalance, applied to the quota itself.
     */
    public String getQuota() {
        if (((PWSCardUser)getCurrentRowObject()).getServiceName() == null) {return "";}

        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        DecimalFormat format = null;
        if (((PWSCardUser)getCurrentRowObject()).getIsCurrency() == 1) {
            format = new DecimalFormat(user.getCostNumberPattern());
        } else {
            format = new DecimalFormat(user.getAmountNumberPattern());
        }
        return format.format(((PWSCardUser)getCurrentRowObject()).getQuota());
    }

    /**
     * displaytag calls this after each row and writes the returned string after that row's HTML.
     * Most rows return "", and only the last row of each card returns a footer block.
     */
    public String finishRow() {
        // indexOf finds the first element equal to the current row object, and that position is
        // treated as the current row.
        int listindex = ((List) getDecoratedObject()).indexOf(getCurrentRowObject());
        PWSCardUser cardRow = (PWSCardUser) getCurrentRowObject();
        String nextCard = null;
        // The last row has no successor, so nextCard stays null. ObjectUtils.equals(null, "B") is
        // false, so the final card always gets its block. For card numbers A, A, B, a block
        // follows row 2 (A against B) and row 3 (B against null), but not row 1.
        if (listindex != ((List) getDecoratedObject()).size() - 1)
            nextCard = ((PWSCardUser) ((List) getDecoratedObject()).get(listindex + 1)).getCardNumber();

        // A fresh buffer for every row keeps the previous card's footer from being returned again.
        buffer = new StringBuffer(1000);
        if (!ObjectUtils.equals(nextCard, cardRow.getCardNumber())) {
            writeSrvTotal(cardRow);
        }
        return buffer.toString();
    }

    /**
     * The order of these calls fixes the order of the footer rows. The spacer always comes last,
     * so it separates this card from the next one.
     */
    protected void writeSrvTotal(PWSCardUser card) {
        PWSUser user = (PWSUser)getPageContext().getSession().getAttribute("userPrinipal");
        StringBuffer buffer = getStringBuffer();

        appendBonusRow(user, card, buffer);

        appendRFIDRows(user, card, buffer);

        appendOnlRows(user, card, buffer);

        appendTankRow(card, user, buffer);

        appendActionRow(card, user, buffer);

        appendEmptyRow(buffer);


    }

    /**
     * This spacer row spans ten columns like the other footer rows, and its bottom border closes
     * the card's block.
     */
    private void appendEmptyRow(StringBuffer buffer) {
        buffer.append("\n<tr>");
        buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"height: 12px; border-bottom: 1px solid; \"></td>");
        buffer.append("\n</tr>");
    }

    /**
     * Builds a row of links joined by " | " and prefixed by a translated label. The report link is
     * added in every case.
     */
    private void appendActionRow(PWSCardUser card, PWSUser user, StringBuffer buffer) {
        String actionRow = "";

        // The change-holder link appears only for card state 1. The user's cardholder id must also
        // be "0", and the user must be allowed to change holders.
        if (card.getCardStateNumber() == 1 && user.getCardholderId().equals("0") && user.isAllowChangeHolder()) {
            actionRow += "<a href=\"changeHolderTask.do?cardID=" + card.getCardNumber() + "\" class=\"link\">" +
                    user.getTransText("Изменить держателя")
                    + "</a>";
        }

        if (card.getCardStateNumber() == 1 && user.isAllowLostCard()) {
            if (!actionRow.isEmpty()) {
                actionRow += " | ";
            }
            // The URL parameter is cardId when isPopupCardSelection is true and cardIdList
            // otherwise.
            actionRow +=  "<a href=\"blockCard.do?"+ (user.isPopupCardSelection()?"cardId":"cardIdList") + "=" + card.getCardNumber()  + "\" class=\"link\">" + 
                    user.getTransText("Заблокировать карту")
                    + "</a>";
        }

        // The unblock link needs state 3 and a block made by the user, not just any blocked state.
        if (card.getCardStateNumber() == 3 && card.isBlockedByUser() && user.isAllowUnblockCard()) {
            if (!actionRow.isEmpty()) {
                actionRow += " | ";
            }
            actionRow += "<a href=\"unblockCard.do?"+ (user.isPopupCardSelection()?"cardId":"cardIdList") + "=" + card.getCardNumber()  + "\" class=\"link\">" +
                    user.getTransText("Разблокировать карту")
                    + "</a>";
        }
        
        if (!actionRow.isEmpty()) {
            actionRow += " | ";
        }
        // For example, a state-1 card whose user has all permissions gets the change, block and
        // report links, in that order.
        actionRow += "<a href=\"reportParams.do?cardsForFilter=" + card.getCardNumber()  + "\" class=\"link\">" +
                 user.getTransText("Отчет по транзакциям")
                + "</a>";

        if (!actionRow.isEmpty()) {
            actionRow = user.getTransText("Действия") + ": " + actionRow;
        }

        buffer.append("\n<tr>");
        buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"background-color: #E9E8E4; padding-bottom: 5px;\">" + actionRow + "</td>");
        buffer.append("\n</tr>");
    }

    /**
     * Writes one row holding the maximum consumption and the tank volume. Each part appears only
     * when its user flag is set and its value is present.
     */
    private void appendTankRow(PWSCardUser card, PWSUser user, StringBuffer buffer) {
        String tankMsg = "";
        DecimalFormat amountFormat = new DecimalFormat(user.getAmountNumberPattern());
        // A maximum consumption that is null or exactly zero is left out. It is formatted with the
        // amount pattern, not the cost pattern.
        if  (user.isShowMaxConsumption() && (card.getMaxConsumption() != null && card.getMaxConsumption().doubleValue() != 0)) {
            tankMsg += user.getTransText("Максимальный расход") + "= " + amountFormat.format(card.getMaxConsumption()) + " " ;
        }
        if (user.isShowPetrolTank() && (card.getPetrolTank() != null && !card.getPetrolTank().isEmpty()) ) {
            tankMsg += user.getTransText("Объем бака ТС") + "= " + card.getPetrolTank() ;
        }

        // When neither part applies, no row is written at all.
        if (!tankMsg.isEmpty()) {
            buffer.append("\n<tr>");
            buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"background-color: #E9E8E4; \">" + tankMsg + "</td>");
            buffer.append("\n</tr>");
        }

    }

    private void appendBonusRow(PWSUser user, PWSCardUser card, StringBuffer buffer) {
        String bonusMsg = "";
        if (card.isBonusExists()) {
            // This fixed two-decimal pattern ignores the user's number patterns. For example, a
            // size of 12.5 and a quota of 100 print as "= 12.50  (max=100.00)".
            DecimalFormat costFormat = new DecimalFormat("0.00");
            bonusMsg += user.getTransText("Бонусный кошелек")+ "= " + costFormat.format(card.getBonusSize()) + "  (max=" + costFormat.format(card.getBonusQuota()) + ")";
            buffer.append("\n<tr>");
            buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"font-style: italic;  padding-top:5px \">" + bonusMsg + "</td>");
            buffer.append("\n</tr>");
        }
    }


    /**
     * Loads the card's RFID tags with PWSMifare.getMifares and writes one row per tag. Any
     * exception is logged and ends the loop. Rows already appended stay in the buffer, and the
     * rest of the footer is still written.
     */
    private void appendRFIDRows(PWSUser user, PWSCardUser card, StringBuffer buffer) {
        if (card.getMifareExists()) {
            try {
                List<PWSMifare> mifareCards = PWSMifare.getMifares(user, card.getCardNumber());
                for (PWSMifare mifareCard : mifareCards) {
                    appendRFIDRow(user, buffer, mifareCard);
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    private void appendRFIDRow(PWSUser user, StringBuffer buffer, PWSMifare mifareCard) {
        buffer.append("\n<tr>");
        buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"font-style: italic;  padding-top:5px \">");
        buffer.append(user.getTransText("RFID метка"));
        buffer.append(": ");
        buffer.append(mifareCard.getCardSerialNum());
        buffer.append("  ");
        buffer.append(user.getTransText("Расписание"));
        buffer.append(": ");
        // getDays is read as seven flags, one per position from 0 to 6. Each '1' adds the matching
        // translated weekday label. For example, "1100000" lists only the first two days. The
        // string needs at least seven characters, because charAt throws otherwise and
        // appendRFIDRows logs the failure.
        if ((mifareCard.getDays().charAt(0) == '1')) {
            buffer.append(user.getTransText("пн"));
            buffer.append(" ");
        }
        if ((mifareCard.getDays().charAt(1) == '1')) {
            buffer.append(user.getTransText("вт"));
            buffer.append(" ");
        }
        if ((mifareCard.getDays().charAt(2) == '1')) {
            buffer.append(user.getTransText("ср"));
            buffer.append(" ");
        }
        if ((mifareCard.getDays().charAt(3) == '1')) {
            buffer.append(user.getTransText("чт"));
            buffer.append(" ");
        }
        if ((mifareCard.getDays().charAt(4) == '1')) {
            buffer.append(user.getTransText("пт"));
            buffer.append(" ");
        }
        if ((mifareCard.getDays().charAt(5) == '1')) {
            buffer.append(user.getTransText("сб"));
            buffer.append(" ");
        }
        if ((mifareCard.getDays().charAt(6) == '1')) {
            buffer.append(user.getTransText("вс"));
            buffer.append(" ");
        }
        buffer.append("(");
        buffer.append(mifareCard.getWorkTime());
        buffer.append(")");
        buffer.append("</td>");
        buffer.append("\n</tr>");
    }

    private void appendOnlRows(PWSUser user, PWSCardUser card, StringBuffer buffer)  {
        // The online lookup is skipped when the user's online client id is "no_client". The try
        // block also covers appendOnlRow, so failures while writing the row are only logged.
        if (!user.getOnlClientId().equals("no_client")) {
            try {
                OnlCard onlCard = user.findOnlCard(card.getCardNumber());
                // A card with no online record gets no online rows.
                if (onlCard != null) {
                    appendOnlRow(user, buffer, onlCard);
                }
            } catch (Exception e) {
               log.error(e.getMessage());
            }
        }
    }

    private void appendOnlRow(PWSUser user, StringBuffer buffer, OnlCard onlCard) {
        buffer.append("\n<tr>");
        buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"font-style: italic;  padding-top:5px \">");
        buffer.append(user.getTransText("Online тип"));
        buffer.append(": ");
        buffer.append(onlCard.getOnlType());
        buffer.append("  ");
        buffer.append(user.getTransText("Расписание"));
        buffer.append(": ");

        // Uses the same seven-flag day decoding as appendRFIDRow.
        if ((onlCard.getDays().charAt(0) == '1')) {
            buffer.append(user.getTransText("пн"));
            buffer.append(" ");
        }
        if ((onlCard.getDays().charAt(1) == '1')) {
            buffer.append(user.getTransText("вт"));
            buffer.append(" ");
        }
        if ((onlCard.getDays().charAt(2) == '1')) {
            buffer.append(user.getTransText("ср"));
            buffer.append(" ");
        }
        if ((onlCard.getDays().charAt(3) == '1')) {
            buffer.append(user.getTransText("чт"));
            buffer.append(" ");
        }
        if ((onlCard.getDays().charAt(4) == '1')) {
            buffer.append(user.getTransText("пт"));
            buffer.append(" ");
        }
        if ((onlCard.getDays().charAt(5) == '1')) {
            buffer.append(user.getTransText("сб"));
            buffer.append(" ");
        }
        if ((onlCard.getDays().charAt(6) == '1')) {
            buffer.append(user.getTransText("вс"));
            buffer.append(" ");
        }
        buffer.append("(");
        buffer.append(onlCard.getWorkTime());
        buffer.append(")");
        // The plate number is added only when it is non-null.
        if (onlCard.getPlateNum() != null) {
            buffer.append("  ");
            buffer.append(user.getTransText("Гос. номер"));
            buffer.append(": ");
            buffer.append(onlCard.getPlateNum());
        }

        buffer.append("</td>");
        buffer.append("\n</tr>");
        // The odometer row is left out when isLnr is true or when the user does not show the
        // odometer. The limit row always follows the online row.
        if (!user.isLnr() && user.isShowOdometr()) {
            appendOnlOdometerRow(user, buffer, onlCard);
        }
        appendOnlLimRow(user, buffer, onlCard);
    }

    private void appendOnlOdometerRow(PWSUser user, StringBuffer buffer, OnlCard onlCard) {
        buffer.append("\n<tr>");
        buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"font-style: italic;  padding-top:5px \">");
        buffer.append(user.getTransText("Одометр"));
        buffer.append(": ");
        // An odometer that is null or zero shows the translated no-data label instead of a number.
        if (onlCard.getOdometer() != null && onlCard.getOdometer().doubleValue() != 0 ) {
            buffer.append( onlCard.getOdometer() );
        } else {
            buffer.append( user.getTransText("Нет данных") );
        }
        buffer.append("</td>");
        buffer.append("\n</tr>");
    }

    /**
     * Writes a div that carries the card number in its cardnum attribute and contains only a
     * caption. No limit values are written here.
     */
    private void appendOnlLimRow(PWSUser user, StringBuffer buffer, OnlCard onlCard) {
        buffer.append("\n<tr>");
        buffer.append("\n<td  colspan=\"10\" class = \"alignLeft  withoutLeftBorder\" style=\"padding-top:5px \">");
        buffer.append("<div class=\"onllim\"");
        buffer.append("cardnum=\"");
        buffer.append(onlCard.getCardNum());
        buffer.append("\">");
        buffer.append("<div class=\"caption-lim\">");
        buffer.append(user.getTransText("Online лимиты по карте"));
        buffer.append("</div>");

         buffer.append("</div>");
        buffer.append("</td>");
        buffer.append("\n</tr>");
    }
}

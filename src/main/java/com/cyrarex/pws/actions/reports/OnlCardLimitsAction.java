/*
 * Writes an HTML fragment listing the online limits of one card, chosen by the cardnum request
 * parameter. The response is written directly, with no page forward. execute finds the card on the
 * session user. It then prints a card-level table with one row per limit and a remainder row. When
 * the card has per-service limits, it prints a second table with one row per service. Every label
 * passes through the user's getTransText. Sums use the user's cost pattern, services use the cost
 * or amount pattern, and counts print as whole numbers.
 */
package com.cyrarex.pws.actions.reports;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.OnlLimitCardService;
import com.cyrarex.pws.blogic.onlineLimitCard.OnlLimitCard;
import com.utils.common5.struts.BaseAction;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OnlCardLimitsAction extends BaseAction {
    private static Log log = LogFactory.getLog(OnlCardLimitsAction.class);

    /**
     * Returns null in every path, which tells Struts the response is already handled and no
     * forward follows.
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        String cardNum = request.getParameter("cardnum");

        PWSUser user = getUser(request);
        // Without a session user there is no card to look up, so the request ends with a bare 500
        // status and no body.
        if(user == null) {
            response.sendError(500);
            return null;
        }

        // The card and both limit lists come from the user's data. The service list may be null,
        // which the guard before the second table allows for.
        OnlCard card = user.findOnlCard(cardNum);
        List<OnlLimitCard> cardsLimit = card.getOnlLimitCardList(user);
        List<OnlLimitCardService> cardsLimitSrv = card.getOnlLimitCardServiceList();;

        // Counts print with no decimals: 3.0 prints as 3, and 2.6 rounds to 3 under
        // DecimalFormat's default HALF_EVEN rounding.
        DecimalFormat countFormat = new DecimalFormat("#");
        // Both patterns are per-user settings. costFormat serves sums and currency services, and
        // amountSrvcFormat serves non-currency services.
        DecimalFormat costFormat = new DecimalFormat(user.getCostNumberPattern());
        DecimalFormat amountSrvcFormat = new DecimalFormat(user.getAmountNumberPattern());

        // Day.month.year, used for the until-date in the remainder row and in the service table.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy");

        // The charset must be set before getWriter is called so the writer encodes the Cyrillic
        // labels as UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        final PrintWriter out = response.getWriter();

        out.println("<div class=\"lim\">");

        out.println("<div class=\"caption-lim\">");
        out.println(user.getTransText("Online лимиты по карте"));
        out.println("</div>");

        out.println("<table class=\"simple lim-table\">\n" +
                "<thead>\n" +
                "<tr>\n" +
                "<th>");
        out.println(user.getTransText("Вид лимита"));
        out.println("</th>\n" +
                "<th>");
        out.println(user.getTransText("Сумма обслуживаний (лимит)"));
        out.println("</th>\n" +
                "<th>");
        out.println(user.getTransText("Количество обслуживаний (лимит)"));
        out.println("</th></tr></thead>\n");
        out.println("<tbody>\n");
        for(OnlLimitCard lim : cardsLimit) {
            out.println("<tr>\n");
            out.println("<td class=\"withoutLeftBorder alignLeft\">");
            out.println(user.getTransText(lim.getKindLimit().getId()));
            out.println("</td>\n");
            out.println("<td>");
            // A null sum limit prints the unlimited label. Otherwise the cell shows the amount
            // used, then the limit in brackets: current 1500 and limit 5000 under a plain "#"
            // pattern print "1500 (5000)".
            if (lim.getSumLimit() == null)
                out.println(user.getTransText("Неограничено"));
            else
                out.println(costFormat.format(lim.getSumLimitCurrent()) + " (" + costFormat.format(lim.getSumLimit()) + ")");
            out.println("</td>\n");
            out.println("<td>");
            // Same rule as the sum cell, applied to counts, so current 2 of limit 10 prints "2
            // (10)".
            if (lim.getCountLimit() == null)
                out.println(user.getTransText("Неограничено"));
            else
                out.println(countFormat.format(lim.getCountLimitCurrent()) + " (" + countFormat.format(lim.getCountLimit()) + ")");
            out.println("</td>\n");
            out.println("</tr>\n");
        }
        // The total row takes "unlimited" from the first limit only. An empty cardsLimit is
        // shown as unlimited.
        out.println("<tr class=\"total\">\n");
        out.println("<td class=\"withoutLeftBorder alignLeft\">");
        out.println(user.getTransText("Остаток"));
        out.println("</td>\n");
        out.println("<td>\n");
        // The remainder asks the card for its minimum sum limit type twice: once to get the
        // remaining value and once for the last day that value holds. Both parts are joined by the
        // literal " до ".
        if (cardsLimit.isEmpty() || cardsLimit.get(0).getSumLimit() == null)
            out.println(user.getTransText("Неограничено"));
        else
            out.println(costFormat.format(card.getSumValue(card.getMinSumLimitType(user))) + " до " + card.getLastDay(card.getMinSumLimitType(user)).toString(fmt));
        out.println("</td>\n");
        out.println("<td>");
        // Same pattern as the sum remainder, but using the minimum count limit type and
        // countFormat.
        if (cardsLimit.isEmpty() || cardsLimit.get(0).getCountLimit() == null)
            out.println(user.getTransText("Неограничено"));
        else
            out.println(countFormat.format(card.getCountValue(card.getMinCountLimitType(user))) + " до " + card.getLastDay(card.getMinCountLimitType(user)).toString(fmt));
        out.println("</td>\n");
        out.println("</tr>\n");
        out.println("</tbody></table>");

        // The service table is printed only for a non-null, non-empty service list. Otherwise only
        // the card table and the closing div are written.
        if(cardsLimitSrv != null && cardsLimitSrv.size() > 0)
        {

            out.println("<table class=\"simple lim-table\">\n" +
                    "<thead>\n" +
                    "<tr>\n" +
                    "<th>");
            out.println(user.getTransText("Кошелек"));
            out.println(" (" + user.getTransText("единица измерения") + ")");
            out.println("</th>\n" +
                    "<th>");
            out.println(user.getTransText("Вид лимита"));
            out.println("</th>\n" +
                    "<th>");
            out.println(user.getTransText("Обслуживаний за сутки (лимит)"));
            out.println("</th>\n" +
                    "<th>");
            out.println(user.getTransText("Обслуживаний за неделю (лимит)"));
            out.println("</th>\n" +
                    "<th>");
            out.println(user.getTransText("Обслуживаний за месяц (лимит)"));
            out.println("</th>\n" +
                    "<th>");
            out.println(user.getTransText("Остаток"));
            out.println("</th></tr></thead>\n"+ "<tbody>\n");

            out.println("<tbody>\n");
            // The format is reassigned for every row, so each service row uses its own currency
            // flag and never inherits the previous row's choice.
            DecimalFormat formatLim = null;
            for(OnlLimitCardService lim : cardsLimitSrv) {

                if (lim.isCurrency()) {
                    formatLim = costFormat;
                } else {
                    formatLim = amountSrvcFormat;
                }
                out.println("<tr>\n");
                out.println("<td class=\"withoutLeftBorder alignLeft\">");
                out.println(lim.getServiceNameWithMes());
                out.println("</td>\n");
                out.println("<td>");
                // getIndLimit picks between two translated one-letter marks for the limit kind
                // column.
                out.println((lim.getIndLimit()) ?  user.getTransText("И"): user.getTransText("О"));
                out.println("</td>\n");
                out.println("<td>");
                // The daily, weekly and monthly cells all print used amount then limit in
                // brackets, with the same formatter chosen for this row.
                out.println(formatLim.format(lim.getDailyCurrent()) + " (" + formatLim.format(lim.getDailyLimit()) + ")");
                out.println("</td>\n");
                out.println("<td>");
                out.println(formatLim.format(lim.getWeeklyCurrent()) + " (" + formatLim.format(lim.getWeeklyLimit()) + ")");
                out.println("</td>\n");
                out.println("<td>");
                out.println(formatLim.format(lim.getMonthlyCurrent()) + " (" + formatLim.format(lim.getMonthlyLimit()) + ")");
                out.println("</td>\n");
                out.println("<td>");
                // The embedded newline renders as ordinary whitespace in HTML between the rest and
                // its until-date.
                out.println(formatLim.format(lim.getRest()) + "\n до " + lim.getLastDay().toString(fmt));
                out.println("</td>\n");
                out.println("</tr>\n");
            }
            out.println("</tbody></table>");
        }
        out.println("</div>");

        // Flushing commits the fragment to the client, since no JSP renders after the null return.
        out.flush();

        return null;
    }


}

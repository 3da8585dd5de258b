/*
 * Exercises the request pages as the reqs login, and as reqspop for the card filter that the popup
 * fills. It covers top-up and debit requests from the form and from an uploaded file, purse limit
 * and online limit requests, the queue of unsent requests, and the reports over them. Local
 * helpers build the fields that the date selects and the multipart upload send. Each test reads
 * the page returned after a submit and checks its message. A queued request is often cancelled
 * through a link parsed from that page before the rest are sent.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Requests on card purses and limits, as the demo login reqs of the client "Топливный
 * заказ" (demo-requests.sql): top-up/debit, purse limit and online-limit requests, the queue of
 * unsent requests and the request reports.
 */
class RequestsTest extends WebAppTestBase {

    /** The three selects (day, month, year) of a date field, as ADropDateTag names them. */
    private static String[] date(String property, LocalDate date, String... time) {
        // Every part goes under the same name, _$date plus the property, so only the order of the
        // values carries meaning: day, month, year, then any time parts. With time "0","0","0", as
        // thisMonth passes, the result holds six pairs: day, month, year, hours, minutes, seconds.
        // The day and month carry no leading zero.
        List<String> pairs = new ArrayList<>();
        for (String part : new String[] {String.valueOf(date.getDayOfMonth()), String.valueOf(date.getMonthValue()),
                String.valueOf(date.getYear())}) {
            // Each Arrays.asList call adds one name and its value, so the result is a flat name,
            // value, name, value array, the shape join and the form posts here take.
            pairs.addAll(Arrays.asList("_$date" + property, part));
        }
        for (String part : time) {
            pairs.addAll(Arrays.asList("_$date" + property, part));
        }
        return pairs.toArray(new String[0]);
    }

    /** Posts the top-up page's form as multipart with a "card amount" file, the way the browser sends it. */
    private static String upload(Browser browser, String content) throws Exception {
        // Adding nanoTime makes the boundary unlikely to occur in the file content.
        String boundary = "----requests" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        // The token is read from a fresh GET of the page just before the post. The plain fields
        // come first and mark the form as a top-up (changeType 1) from a file.
        for (String[] field : new String[][] {{"org.apache.struts.taglib.html.TOKEN", token(browser.get("/createDR.do"))},
                {"changeType", "1"}, {"uploadDRFromFile", "on"}, {"submit", "1"}}) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                    .append("\"\r\n\r\n").append(field[1]).append("\r\n");
        }
        // The file part, drListFile, comes last as text/plain and is closed with the boundary
        // followed by --. Each content line holds a card number, a space and an amount.
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"drListFile\";")
                .append(" filename=\"requests.txt\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--")
                .append(boundary).append("--\r\n");
        // The body is encoded as UTF-8, and the boundary is named in the Content-Type header.
        return browser.send(browser.request("/createDR.do")
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))).body();
    }

    @Test
    void topUpOfSeveralCardsIsQueuedWithTotalsThenCancelledAndSent() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        browser.get("/createDR.do");
        // Two cardIdList values ask for the same top-up on two cards. The amount uses a decimal
        // comma and shows as 150.50, once per card.
        String page = browser.submit("/createDR.do", "changeType", "1", "cardIdList", "7300000013",
                "cardIdList", "7300000021", "serviceId", "1", "valueDR", "150,50", "submit", "1");
        assertTrue(page.contains("Заявка на пополнение карты создана. После проверки не забудьте отправить заявки."), page);
        assertTrue(count(page, "150.50") == 2 && page.contains("Итого: Рубли"), page);
        // Each queued request has a cancel link with its id and typeOper=1. group() is the whole
        // link, so after following the first one, the page must hold one cancel link fewer and
        // none with that id.
        Matcher cancel = Pattern.compile("createDR.do\\?delDR=(\\d+)&typeOper=1").matcher(page);
        assertTrue(cancel.find());
        int queued = count(page, "delDR=");
        // The links are relative, so a slash is put in front.
        page = browser.get("/" + cancel.group());
        assertTrue(count(page, "delDR=") == queued - 1 && !page.contains(cancel.group()), page);
        // sendAll sends whatever is left in the queue. Afterwards no cancel link remains and the
        // sent state shows.
        page = browser.submit("/createDR.do", "sendAll", "1");
        assertTrue(page.contains("Отправлена") && !page.contains("delDR="), page);
    }

    @Test
    void uploadedFileGivesOneRequestPerLine() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        // Two lines give two requests: 75 shows as 75.00 and 12,25 as 12.25. The page also shows
        // the holder of one of the cards.
        String page = upload(browser, "7300000021 75\r\n7300000039 12,25\r\n");
        assertTrue(page.contains("Заявка на пополнение карты создана."), page);
        assertTrue(page.contains("75.00") && page.contains("12.25") && page.contains("Смирнова Анна Сергеевна"), page);
        // A non-numeric amount is reported with the whole line. An unknown card number is reported
        // with the number in brackets.
        assertTrue(upload(browser, "7300000021 много\r\n").contains("Некорректный формат ОП: 7300000021 много"));
        assertTrue(upload(browser, "7300000047 10\r\n").contains("Неверный номер карты [7300000047]"));
    }

    @Test
    void checksOfCardsPursesLimitsAndBalancesGiveTheCodesMessagesAndADebitIsSentAtOnce() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        browser.get("/createDR.do");
        // These are the card fields shared by the top-up cases, and join appends each case's
        // service and amount.
        String[] card = {"changeType", "1", "cardIdList", "7300000013", "submit", "1"};
        // Each case breaks one rule, in this order: an amount with three decimals, a purse the
        // card lacks (service 2), a purse that is not electronic (service 3), an amount over the 2
        // 000 000 cap of a currency purse, and an amount over the account balance.
        assertTrue(browser.submit("/createDR.do", join(card, new String[] {"serviceId", "1", "valueDR", "1.234"}))
                .contains("Неверное значение ОИ: 1.234"));
        assertTrue(browser.submit("/createDR.do", join(card, new String[] {"serviceId", "2", "valueDR", "5"}))
                .contains("Заданный кошелек на карте отсутствует [7300000013]"));
        assertTrue(browser.submit("/createDR.do", join(card, new String[] {"serviceId", "3", "valueDR", "5"}))
                .contains("Заданный кошелек на карте не является электронным [7300000013]"));
        assertTrue(browser.submit("/createDR.do", join(card, new String[] {"serviceId", "1", "valueDR", "2000001"}))
                .contains("ОП валютного кошелька не может превышать 2 000 000"));
        assertTrue(browser.submit("/createDR.do", join(card, new String[] {"serviceId", "1", "valueDR", "150000"}))
                .contains("Недостаточно средств на счете"));
        // The form is first re-posted with changeType 2 alone. The debit posts that follow name a
        // single cardId, not a cardIdList.
        browser.submit("/createDR.do", "changeType", "2");
        // 5000 is more than the purse holds. 100 with sendOC ticked is created and sent at once,
        // without waiting in the queue.
        assertTrue(browser.submit("/createDR.do", "changeType", "2", "cardId", "7300000039", "serviceId", "1",
                "valueDR", "5000", "submit", "1").contains("Недостаточно средств на кошельке"));
        assertTrue(browser.submit("/createDR.do", "changeType", "2", "cardId", "7300000039", "serviceId", "1",
                "valueDR", "100", "sendOC", "on", "submit", "1").contains("Заявка на списание с карты создана и отправлена."));
        // the helper page lists the purses a debit of the card can take
        String purses = browser.get("/srvOnCardDR.do?changeType=2&cardId=7300000021");
        // Each purse is listed with its balance in brackets.
        assertTrue(purses.contains("АИ-95 (60)") && purses.contains("Рубли (2500)"), purses);
    }

    @Test
    void cardsChosenInThePopupFeedTheTopUpAndTheReport() throws Exception {
        Browser browser = new Browser();
        // This login picks cards through cardsForFilter, a comma-separated list, instead of
        // repeated cardIdList values.
        browser.login("reqspop", "Reqspop2026");
        browser.get("/createDR.do");
        String page = browser.submit("/createDR.do", "changeType", "1", "cardsForFilter", "7300000021,7300000039",
                "serviceId", "1", "valueDR", "11", "submit", "1");
        assertTrue(page.contains("Заявка на пополнение карты создана.") && count(page, "11.00") == 2, page);
        // The parameters page is opened before the post. States -1 and 3 with the same card list
        // show the refused request and leave out the 1500.00 row.
        browser.get("/reportDRParams.do");
        page = browser.post("/reportDR.do", "requestStateIds", "-1", "requestStateIds", "3", "cardsForFilter",
                "7300000021,7300000039").body();
        assertTrue(page.contains("Недостаточно средств на счете клиента") && !page.contains("1500.00"), page);
    }

    @Test
    void purseLimitRequestShowsTheLimitChecksTheDateAndWaitsForTheEarlierOne() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        browser.get("/createOIL.do");
        String[] purse = {"cardId", "7300000013", "serviceId", "4"};
        // Posting only the card and service 4, without submit, re-renders the form with the
        // purse's current limit and, in brackets, its cap: 400.00 (600).
        String page = browser.submit("/createOIL.do", purse);
        assertTrue(page.contains("400.00 (600)"), page);
        LocalDate today = LocalDate.now();
        // Four attempts in turn: a start date of yesterday is refused, 700 over the cap of 600 is
        // refused, a limit on another card is refused while an earlier request there is
        // unconfirmed, and 550 from tomorrow is queued.
        assertTrue(browser.submit("/createOIL.do", join(purse, new String[] {"valueOIL", "500", "submit", "1"},
                date("dateOILcb", today.minusDays(1)))).contains("Неправильно задана дата начала действия ОИЛ."));
        assertTrue(browser.submit("/createOIL.do", join(purse, new String[] {"valueOIL", "700", "submit", "1"},
                date("dateOILcb", today))).contains("Новое значение лимита не может превышать 600"));
        assertTrue(browser.submit("/createOIL.do", "cardId", "7300000021", "serviceId", "2", "valueOIL", "250",
                "submit", "1").contains("Заявка на ОИЛ не создана: не подтверждена предыдущая заявка на ОИЛ"));
        page = browser.submit("/createOIL.do", join(purse, new String[] {"valueOIL", "550", "submit", "1"},
                date("dateOILcb", today.plusDays(1))));
        assertTrue(page.contains("Заявка на изменение лимита создана. После проверки не забудьте отправить заявки."), page);
        assertTrue(page.contains("550.00") && page.contains("createOIL.do?delOIL="), page);
        // sendAll empties the limit queue, so no delete link for a limit is left.
        page = browser.submit("/createOIL.do", "sendAll", "1");
        assertFalse(page.contains("createOIL.do?delOIL="), page);
        // The purse helper page reports 150.00 for purse 4 of card 7300000039.
        assertTrue(browser.get("/srvOnCard.do?cardId=7300000039&serviceId=4").contains("150.00"));
    }

    @Test
    void onlineLimitsArePrefilledRefusedWhenUnchangedCreatedDeletedAndSent() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        browser.get("/createOnlLimit.do");
        // The JSON helper returns the card's current count limits, whose daily value is 3.
        assertTrue(browser.get("/onlRequest.do?typeReq=limits&cardnum=7300000013&typeLimit=countLim")
                .contains("\"dailyLimit\":\"3\""));
        String[] count = {"oper", "create", "cardId", "7300000013", "typeLimitId", "countLim"};
        // Posting the current values 3, 15 and 50 is refused as unchanged. The sum-limit post
        // below is refused the same way although its daily value is written 3000,00, so the server
        // compares numbers, not text.
        assertTrue(browser.post("/createOnlLimit.do", join(count,
                new String[] {"dailyLimit", "3", "weeklyLimit", "15", "monthlyLimit", "50"})).body()
                .contains("Ни один из лимитов не отличается от текущего. Заявка не создана."));
        assertTrue(browser.post("/createOnlLimit.do", "oper", "create", "cardId", "7300000013", "typeLimitId", "sumLim",
                "dailyLimit", "3000,00", "weeklyLimit", "15000", "monthlyLimit", "50000").body()
                .contains("Ни один из лимитов не отличается от текущего. Заявка не создана."));
        // Changing daily to 4 creates a request. A further change while that request is unsent is
        // refused.
        String page = browser.post("/createOnlLimit.do", join(count,
                new String[] {"dailyLimit", "4", "weeklyLimit", "15", "monthlyLimit", "50"})).body();
        assertTrue(page.contains("Заявка на изменение лимита создана."), page);
        assertTrue(browser.post("/createOnlLimit.do", join(count,
                new String[] {"dailyLimit", "5", "weeklyLimit", "15", "monthlyLimit", "50"})).body()
                .contains("Не отправлена предыдущая заявка. Заявка не создана."));
        // The delete link of the created request is followed, and the page returned no longer
        // holds it.
        Matcher delete = Pattern.compile("createOnlLimit.do\\?oper=delete&id=(\\d+)").matcher(page);
        assertTrue(delete.find());
        assertFalse(browser.get("/" + delete.group()).contains(delete.group()));
        // A per-purse limit also needs serviceId. It shows as a purse limit with 60.00.
        page = browser.post("/createOnlLimit.do", "oper", "create", "cardId", "7300000013", "typeLimitId",
                "serviceLim", "serviceId", "4", "dailyLimit", "60", "weeklyLimit", "250", "monthlyLimit", "900").body();
        assertTrue(page.contains("по кошельку") && page.contains("60.00"), page);
        // oper=send sends every queued limit, leaving no delete link.
        page = browser.get("/createOnlLimit.do?oper=send");
        assertTrue(page.contains("Отправлена") && !page.contains("oper=delete"), page);
    }

    @Test
    void pendingQueueListsEveryKindCancelsOneAndSendsAll() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        browser.get("/createDR.do");
        // One request of each kind is left unsent: a top-up of purse 4, a purse limit on purse 3
        // from today, and a sum limit with daily 3100.
        browser.submit("/createDR.do", "changeType", "1", "cardIdList", "7300000039", "serviceId", "4",
                "valueDR", "7", "submit", "1");
        browser.get("/createOIL.do");
        browser.submit("/createOIL.do", join(new String[] {"cardId", "7300000013", "serviceId", "3", "valueOIL", "150",
                "submit", "1"}, date("dateOILcb", LocalDate.now())));
        browser.get("/createOnlLimit.do");
        browser.post("/createOnlLimit.do", "oper", "create", "cardId", "7300000013", "typeLimitId", "sumLim",
                "dailyLimit", "3100", "weeklyLimit", "15000", "monthlyLimit", "50000");
        // The queue is read through another loggedIn call, so it lists the requests the first
        // session stored.
        Browser other = loggedIn("reqs", "Reqs2026");
        String page = other.get("/DelayedTasks.do");
        assertTrue(page.contains("DelayedTasks.do?oilID=") && page.contains("DelayedTasks.do?oper=delete&id=")
                && page.contains("3100.00"), page);
        // The top-up's cancel link is followed, then sendAll sends the rest, and the page reports
        // that none are unsent.
        Matcher cancel = Pattern.compile("DelayedTasks.do\\?drID=(\\d+)&typeOper=1").matcher(page);
        assertTrue(cancel.find());
        assertFalse(other.get("/" + cancel.group()).contains(cancel.group()));
        page = other.get("/DelayedTasks.do?sendAll=1");
        assertTrue(page.contains("Неотправленных заявок нет."), page);
    }

    @Test
    void onlineLimitRequestsReportShowsStatesAndCancelCauses() throws Exception {
        // numRows=20 sets the page size. The seeded requests include accepted and rejected ones
        // and one with a cancel cause.
        String page = loggedIn("reqs", "Reqs2026").get("/reportOnlCardLims.do?numRows=20");
        assertTrue(page.contains("Принята") && page.contains("Отклонена") && page.contains("Превышен лимит клиента"), page);
    }

    /**
     * Repeats requestStateIds once for each state id from -1 to 3.
     */
    private static final String[] ALL_STATES = {"requestStateIds", "-1", "requestStateIds", "0", "requestStateIds", "1",
        "requestStateIds", "2", "requestStateIds", "3"};

    private static String[] thisMonth(String from, String to) {
        // Covers the current month from the first day at 0:00:00 to the last day at 23:59:59.
        // lengthOfMonth sets the end, so a month of 30 days ends on day 30 and one of 31 on day
        // 31.
        LocalDate today = LocalDate.now();
        return join(date(from, today.withDayOfMonth(1), "0", "0", "0"),
                date(to, today.withDayOfMonth(today.lengthOfMonth()), "23", "59", "59"));
    }

    @Test
    void topUpReportListsTheMonthWithTotalsAndPrints() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        assertTrue(browser.get("/reportDRParams.do").contains("Пополнение и списание"));
        // The report takes top-ups (changeType 1) with service and card -1000, and orderReport 1.
        String page = browser.post("/reportDR.do", join(thisMonth("bdatedr", "edatedr"), ALL_STATES, new String[] {
            "changeType", "1", "serviceId", "-1000", "cardId", "-1000", "orderReportDR", "1"})).body();
        assertTrue(page.contains("1500.00") && page.contains("Недостаточно средств на счете клиента")
                && page.contains("Списание") && page.contains("Итого: Рубли") && page.contains("Итого: АИ-92"), page);
        // rows without sign, the purse's total nets them: top-ups less debits
        Matcher rows = Pattern.compile("<td>Рубли</td>\n<td>Пополнение</td>\n<td>([0-9.]+)</td></tr>\n"
                + "<tr class=\"\\w+\">\n<td>Рубли</td>\n<td>Списание</td>\n<td>([0-9.]+)</td>").matcher(page);
        assertTrue(rows.find(), page);
        // The total is the top-up row less the debit row; for example, 1500.00 less 200.00 gives
        // 1300.00. BigDecimal keeps two decimals, so its string matches the total cell as the page
        // prints it.
        BigDecimal total = new BigDecimal(rows.group(1)).subtract(new BigDecimal(rows.group(2)));
        assertTrue(page.contains("Итого: Рубли</td>\n<td>&nbsp;</td>\n<td class = \"alignRight\">" + total + "</td>"), page);
        // The print view takes no parameters and shows the report last produced in this session.
        page = browser.get("/printReportDR.do");
        assertTrue(page.contains("window.print()") && page.contains("1500.00"), page);
        // No period fields are sent here. Debits of one card leave out the 1500.00 top-up.
        page = browser.post("/reportDR.do", join(ALL_STATES, new String[] {"changeType", "2", "cardId", "7300000039"}))
                .body();
        assertFalse(page.contains("1500.00"), page);
    }

    @Test
    void badPeriodOrNoStateReturnsToTheParameters() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        browser.get("/reportDRParams.do");
        LocalDate today = LocalDate.now();
        // A begin date after the end date is refused, and the parameters page comes back with its
        // show button.
        String page = browser.post("/reportDR.do", join(date("bdatedr", today, "0", "0", "0"),
                date("edatedr", today.minusDays(1), "0", "0", "0"), ALL_STATES)).body();
        assertTrue(page.contains("Неправильно задан период: начало позднее чем окончание.") && page.contains("Показать"), page);
        // A state list holding only -1 counts as no state chosen.
        page = browser.post("/reportDR.do", join(thisMonth("bdatedr", "edatedr"), new String[] {"requestStateIds", "-1"}))
                .body();
        assertTrue(page.contains("Не выбрано ни одного состояния заявок."), page);
    }

    @Test
    void purseLimitReportListsTheMonthAndPrints() throws Exception {
        Browser browser = loggedIn("reqs", "Reqs2026");
        assertTrue(browser.get("/reportOILParams.do").contains("Состояние заявок"));
        // Purse limit requests of the month for any card and service, ordered by option 3.
        String page = browser.post("/reportOIL.do", join(thisMonth("bdateoil", "edateoil"), ALL_STATES, new String[] {
            "serviceId", "-1000", "cardsForFilter", "", "cardId", "-1000", "orderReportOIL", "3"})).body();
        assertTrue(page.contains("450.00") && page.contains("Месячный") && page.contains("Превышен лимит клиента"), page);
        page = browser.get("/printReportOIL.do");
        assertTrue(page.contains("window.print()") && page.contains("450.00"), page);
        // Filtering by card 7300000039 keeps the cause text but drops the 450.00 row.
        page = browser.post("/reportOIL.do", "requestStateIds", "-1", "requestStateIds", "3", "cardsForFilter", "",
                "cardId", "7300000039").body();
        assertTrue(page.contains("Превышен лимит клиента") && !page.contains("450.00"), page);
    }
}

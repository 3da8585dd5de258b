/*
 * Drives the card pages of the web application through a logged-in Browser and checks the HTML,
 * JSON and export responses by substring. Each test opens its own Browser and logs in, then makes
 * requests whose later results depend on what the earlier ones left on the server, such as the
 * cards picked in the session or the unsent requests. filterCards and period build the form fields
 * for the list and report posts. Most assertions pass the page as their message, so a failure
 * shows what came back.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The card jobs: the card list and its filters, online limits, loyalty cards, the card pickers, block,
 * unblock and holder-change requests and their period report. Client 200 (logins cards and cardspop)
 * is these tests' own; each test works on cards no other test here changes.
 */
class CardsTest extends WebAppTestBase {

    /**
     * Every filter of the card list set to off, with 30 rows a page. filterCards splits this on
     * '&' and then at each pair's first '=', so no value may hold '&'. The order here is the order
     * in which the fields are posted.
     */
    private static final String NO_FILTER = "cardFilterID=0&cardFilter=&holderFilterID=0&holderFilter=&serviceFilterID=0"
            + "&srvList=&balanceFilterID=0&balanceFilter=&limitFilterID=0&limitFilter=&stateFilterID=0&numRows=30";

    /** Posts the card list's filter form: the pairs given replace those of NO_FILTER. */
    private static String filterCards(Browser browser, String... pairs) throws Exception {
        // LinkedHashMap keeps NO_FILTER's order, and a put on a key that is already there replaces
        // the value without moving the key. Overridden filters are therefore posted in their form
        // position, and new names go last.
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : NO_FILTER.split("&")) {
            // Splitting at the first '=' turns a pair such as cardFilter= into an empty value. A
            // pair without '=' would throw here, because indexOf returns -1.
            fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // pairs alternates name and value, so an odd count throws at pairs[i + 1]. For example,
        // "cardFilterID", "7", "cardFilter", "0202" replaces two of the twelve defaults and leaves
        // the other ten.
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        // Flattens the map back into the name, value, name, value array that submit takes.
        String[] all = fields.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue()))
                .toArray(String[]::new);
        return browser.submit("/cardUser.do", all);
    }

    /**
     * The demo login's list must show a purse row with its service, type and three sums, the
     * extras line, the online-limit holder, and links that depend on each card's state: block for
     * 7000000011, unblock for 7000000045, and change holder for 7000000029.
     */
    @Test
    void cardListShowsPursesLimitsExtrasActionsAndStatistics() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String page = browser.get("/cardUser.do");
        assertTrue(page.contains("<td>Заблокирована пользователем</td><td>1</td>"), page);
        assertTrue(page.contains("<td>АИ-92 (л)</td>\n<td>Лимитная</td>\n<td>120.00</td>\n<td>300.00</td>\n<td>180.00</td>"), page);
        assertTrue(page.contains("RFID метка: 04A1B2C3D4  Расписание: пн вт ср чт пт (08:00-20:00)"));
        assertTrue(page.contains("Гос. номер: А123ВС77"));
        assertTrue(page.contains("<div class=\"onllim\"cardnum=\"7000000011\">"));
        assertTrue(page.contains("<a href=\"blockCard.do?cardIdList=7000000011\" class=\"link\">Заблокировать карту</a>"));
        assertTrue(page.contains("<a href=\"unblockCard.do?cardIdList=7000000045\" class=\"link\">Разблокировать карту</a>"));
        assertTrue(page.contains("changeHolderTask.do?cardID=7000000029"));
    }

    /**
     * The cards login has seven cards. Each filterCards call starts again from NO_FILTER, so the
     * filters of earlier steps do not add up.
     */
    @Test
    void filtersAndPagesTheCardList() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        assertTrue(browser.get("/cardUser.do").contains("7 items found"));

        String page = filterCards(browser, "cardFilterID", "7", "cardFilter", "0202");
        assertTrue(page.contains("One item found.") && page.contains("<td>2000000202</td>"), page);
        page = filterCards(browser, "holderFilterID", "2", "holderFilter", "Белова");
        assertTrue(page.contains("2 items found") && page.contains("<td>2000000205</td>"), page);
        // With this service list and balance condition, two rows are found, and card 2000000201's
        // number appears in both.
        page = filterCards(browser, "serviceFilterID", "-1", "srvList", "3,1", "balanceFilterID", "3", "balanceFilter", "500");
        assertTrue(page.contains("2 items found") && count(page, "<td>2000000201</td>") == 2, page);
        page = filterCards(browser, "limitFilterID", "4", "limitFilter", "150");
        assertTrue(page.contains("One item found.") && page.contains("<td>2000000202</td>"), page);
        page = filterCards(browser, "stateFilterID", "99");
        assertTrue(page.contains("2 items found") && page.contains("<td>2000000206</td>"), page);

        // With 3 rows a page the seven cards fall into pages of 3, 3 and 1. The plain get below
        // relies on that row count still holding, so its page 3 holds only 2000000206.
        page = filterCards(browser, "numRows", "3");
        assertTrue(page.contains("7 items found, displaying 1 to 3."), page);
        assertTrue(browser.get("/cardUser.do?d-1329212-p=3").contains("<td>2000000206</td>"));

        // The service picker that fills srvList must offer value 3 with ДТ among its names.
        String services = browser.get("/selectServices.do");
        assertTrue(services.contains("value=\"3\"") && services.contains("ДТ"), services);
    }

    /**
     * Card 7000000011's limits come back twice: once as an HTML fragment with pairs such as
     * 1200.00 (5000.00), and once as JSON. In the JSON, sumRest 3800.0 matches 5000.00 less
     * 1200.00.
     */
    @Test
    void onlineLimitsOfACardAsFragmentAndJson() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String fragment = browser.get("/onlCardLimits.do?cardnum=7000000011");
        assertTrue(fragment.contains("1200.00 (5000.00)") && fragment.contains("20.00 (60.00)"), fragment);
        String json = browser.get("/onlLimitsByCard.do?cardnum=7000000011");
        assertTrue(json.contains("\"onlLimitCardRest\":{\"sumRest\":3800.0"), json);
        assertTrue(json.contains("\"serviceNameWithMes\":\"АИ-92 (л)\""), json);
    }

    /**
     * Two loyalty logins on separate Browsers: lnr must see a report link and an amount of 125.50,
     * and loyal must see last month's discount column and a block link for its card.
     */
    @Test
    void loyaltyCardsWithBonusesDiscountsAndBlockLinks() throws Exception {
        Browser lnr = new Browser();
        lnr.login("lnr", "Lnr2026");
        String page = lnr.get("/lnrCards.do");
        assertTrue(page.contains("reportParams.do?cardId=7100000019") && page.contains("<td>125.50</td>"), page);

        Browser loyal = new Browser();
        loyal.login("loyal", "Loyal2026");
        page = loyal.get("/lnrCards.do");
        assertTrue(page.contains("<td>Скидка прошлого месяца</td>"), page);
        assertTrue(page.contains("<td>2.50</td>\n<td>10.00</td>\n<td>0.50</td>\n<td>ноябрь 2026</td>\n<td>3.00</td>"), page);
        assertTrue(page.contains("<a href=\"blockCard.do?cardIdList=2100000202\" class=\"link\">(блокировать)</a>"));
    }

    /**
     * filterType=3 must keep 2000000205 and drop 2000000201. Each row calls win with the card and
     * the holder name, so pws.js must define win with those two parameters.
     */
    @Test
    void oneCardPopupFiltersAndReturnsCardAndHolder() throws Exception {
        Browser browser = new Browser();
        browser.login("cardspop", "Cardspop2026");
        String page = browser.get("/selectCard.do?filterType=3");
        assertTrue(page.contains("javascript: win(2000000205,'Белова Анна')"), page);
        assertFalse(page.contains("win(2000000201"));
        // A posted filter with cardFilterID 1 and a full card number returns just that card.
        page = browser.submit("/selectCard.do", "filterType", "0", "cardFilterID", "1", "cardFilter", "2000000202");
        assertTrue(page.contains("javascript: win(2000000202,'Орлов Олег Олегович')") && page.contains("One item found."), page);
        assertTrue(browser.get("/js/pws.js").contains("function win(card, holder)"));
    }

    /**
     * The picker keeps the chosen cards in the session, so each action works on the state the
     * previous request left. Six cards are available at first; choosing two leaves 4 items found.
     * returnCards always carries the full comma-joined choice back to the opener.
     */
    @Test
    void severalCardsPopupMovesCardsBetweenListsAndReturnsThem() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        assertTrue(browser.get("/selectCards.do?allCards=true&filterType=0").contains("6 items found"));
        browser.get("/selectCards.do?action=select&card=2000000202");
        String page = browser.get("/selectCards.do?action=select&card=2000000204");
        assertTrue(page.contains("returnCards('2000000202,2000000204')"), page);
        assertTrue(page.contains("4 items found") && page.contains("./selectCards.do?action=remove&card=2000000204"));
        page = browser.get("/selectCards.do?action=remove&card=2000000202");
        assertTrue(page.contains("returnCards('2000000204')"), page);
        page = browser.get("/selectCards.do?action=selectAll");
        assertTrue(page.contains("returnCards('2000000201,2000000202,2000000203,2000000204,2000000205,2000000206')"), page);
        // removeAll empties the choice to '' and makes all six cards available again.
        page = browser.get("/selectCards.do?action=removeAll");
        assertTrue(page.contains("returnCards('')") && page.contains("6 items found"), page);
    }

    /**
     * The posted selection must be a plain comma list of card numbers. A number followed by a SQL
     * condition gets the Abnormal activity page instead.
     */
    @Test
    void aSelectionThatIsNoCardListIsRefused() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        browser.get("/selectCards.do?allCards=true&filterType=0");
        assertTrue(browser.submit("/selectCards.do", "filterType", "0", "selectedCardsAsString", "2000000201) or (1=1")
                .contains("Abnormal activity: Cards selection"));
    }

    /**
     * Block requests stay on the server until they are sent, so the order of steps matters. The
     * test creates two requests, gets the duplicate refusal, deletes all unsent ones with
     * delID=ALL, creates one again and sends it, and then gets the refusal for a card whose
     * request is still unconfirmed.
     */
    @Test
    void blockCardsCreatesRequestsRefusesDuplicatesCancelsAndSends() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        // cardIdList is repeated once per card, which gives one Создана row per card.
        String page = browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000201", "cardIdList", "2000000202",
                "blockComment", "Утеряны");
        assertTrue(page.contains("Заявки на блокировку карт созданы. После проверки не забудьте отправить заявки. Количество заявок: 2"), page);
        assertEquals(2, count(page, "<td>Создана</td>"));
        // Reposting a card whose request is unsent is refused with the "already created" message.
        page = browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000201", "blockComment", "");
        assertTrue(page.contains("Заявки на блокировку карт уже созданы. Для блокировки карт заявки необходимо отправить."), page);

        page = browser.get("/blockCard.do?delID=ALL");
        assertEquals(0, count(page, "<td>Создана</td>"), page);
        browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000201", "blockComment", "");
        page = browser.submit("/blockCard.do", "sendAll", "1");
        assertTrue(page.contains("<td>2000000201</td>") && page.contains("<td>Отправлена</td>"), page);
        // A request that was sent but is not yet confirmed also blocks a new one, with a message
        // different from the one for unsent requests.
        page = browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000201", "blockComment", "");
        assertTrue(page.contains("Заявки на блокировку карт не созданы: уже имеются неподтвержденные заявки."), page);
    }

    /**
     * The popup flow posts a single cardId instead of cardIdList. sendOC on sends the request
     * straight away, so the message says created and sent.
     */
    @Test
    void popupSelectionBlocksOneCardAndSendsItAtOnce() throws Exception {
        Browser browser = new Browser();
        browser.login("cardspop", "Cardspop2026");
        assertTrue(browser.get("/blockCard.do?cardId=2000000204").contains("<option value=\"2000000204\" selected=\"selected\">"));
        String page = browser.submit("/blockCard.do", "submit", "1", "cardId", "2000000204", "blockComment", "Украдена",
                "sendOC", "on");
        assertTrue(page.contains("Заявки на блокировку карт созданы и отправлены. Количество заявок: 1"), page);
        // cardId -1000 counts as no card chosen and gets the required-field message.
        assertTrue(browser.submit("/blockCard.do", "submit", "1", "cardId", "-1000", "blockComment", "")
                .contains("Обязательное поле"));
    }

    /**
     * Each rule gets its own post: quotes in the comment, a comment of 41 characters (one over
     * 40), card 2000000205 refused as a wrong number, and a post with no card at all.
     */
    @Test
    void blockRequestRulesGiveTheCodesMessages() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        assertTrue(browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000203", "blockComment", "a \"b\"")
                .contains("В комментарии недопустимы символы: \" ' & > <"));
        assertTrue(browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000203", "blockComment", "x".repeat(41))
                .contains("Длина комментария превышает 40 символов"));
        assertTrue(browser.submit("/blockCard.do", "submit", "1", "cardIdList", "2000000205", "blockComment", "")
                .contains("Неверный номер карты"));
        assertTrue(browser.submit("/blockCard.do", "submit", "1", "blockComment", "").contains("Обязательное поле"));
    }

    /**
     * Unblocking takes only cards blocked by the user. 2000000203 is refused with its number in
     * the message, while 2000000205 and 2000000206 each get a request with a delete link, and
     * sendAll sends both.
     */
    @Test
    void unblockCardsBlockedByTheUser() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        assertTrue(browser.submit("/unblockCard.do", "submit", "1", "cardIdList", "2000000203", "unblockComment", "")
                .contains("Неверный номер карты : 2000000203"));
        String page = browser.submit("/unblockCard.do", "submit", "1", "cardIdList", "2000000205", "cardIdList", "2000000206",
                "unblockComment", "Нашлись");
        assertTrue(page.contains("Заявки на разблокировку карт созданы. После проверки не забудьте отправить заявки. Количество заявок: 2"), page);
        assertTrue(page.contains("unblockCard.do?delID="));
        page = browser.submit("/unblockCard.do", "sendAll", "1");
        assertEquals(2, count(page, "<td>Отправлена</td>"), page);
    }

    /**
     * Only one unsent holder change is allowed per card. The first request for 2000000203 is
     * listed with its old and new name, a second one for that card is refused, a name with markup
     * is refused, and sendAll sends the first request.
     */
    @Test
    void changeHolderOneUnsentRequestPerCard() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        assertTrue(browser.get("/changeHolderTask.do?cardID=2000000203").contains("name=\"holderName\" size=\"40\" value=\"Белова Анна\""));
        String page = browser.submit("/changeHolderTask.do", "submit", "1", "cardId", "2000000203", "newHolderName", "Белова Анна Ивановна");
        assertTrue(page.contains("Заявка на изменение держателя создана. После проверки не забудьте отправить заявки."), page);
        assertTrue(page.contains("<td>Белова Анна</td>\n<td>Белова Анна Ивановна</td>"), page);
        page = browser.submit("/changeHolderTask.do", "submit", "1", "cardId", "2000000203", "newHolderName", "Другая");
        assertTrue(page.contains("Невозможно создать заявку на изменение держателя карты №2000000203"), page);
        assertTrue(browser.submit("/changeHolderTask.do", "submit", "1", "cardId", "2000000204", "newHolderName", "<b>")
                .contains("В имени держателя недопустимы символы:"));
        page = browser.submit("/changeHolderTask.do", "sendAll", "1");
        assertTrue(page.contains("<td>Белова Анна Ивановна</td>") && page.contains("<td>Отправлена</td>"), page);
    }

    /**
     * The holder-change post sends the popup page's Struts token field by hand and must be
     * accepted on its first try.
     */
    @Test
    void cardPickedInThePopupIsTakenOnTheFirstSubmit() throws Exception {
        Browser browser = loggedIn("cardspop", "Cardspop2026");
        browser.get("/changeHolderTask.do");
        // opening the popup renews the session's token; win() hands the popup's token on to the page's form
        String popup = browser.get("/selectCard.do?filterType=0");
        assertTrue(popup.contains("javascript: win(2000000202,"), popup);
        String page = browser.post("/changeHolderTask.do", "submit", "1", "cardId", "2000000202", "newHolderName",
                "Орлова Ольга", "org.apache.struts.taglib.html.TOKEN", token(popup)).body();
        assertTrue(page.contains("Заявка на изменение держателя создана.") && page.contains("<td>Орлова Ольга</td>"), page);
    }

    /** The period from the first of last month to the end of today, as the date fields post it. */
    private static String[] period(String... more) {
        // withDayOfMonth(1) runs before minusMonths, so even on the 31st this gives the 1st of the
        // month before.
        LocalDate from = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        LocalDate to = LocalDate.now();
        // Each date is posted as six repeated values of one name: day, month, year, hour, minute,
        // second. The start is set to 00:00:00 and the end to 23:59:59; day and month are not
        // zero-padded.
        String[] dates = {"_$datebdatecb", String.valueOf(from.getDayOfMonth()), "_$datebdatecb",
                String.valueOf(from.getMonthValue()), "_$datebdatecb", String.valueOf(from.getYear()),
                "_$datebdatecb", "00", "_$datebdatecb", "00", "_$datebdatecb", "00",
                "_$dateedatecb", String.valueOf(to.getDayOfMonth()), "_$dateedatecb", String.valueOf(to.getMonthValue()),
                "_$dateedatecb", String.valueOf(to.getYear()), "_$dateedatecb", "23", "_$dateedatecb", "59",
                "_$dateedatecb", "59"};
        // The extra pairs go after the 24 date entries, so period("cardId", "-1000", "numRows",
        // "50") yields 28 entries.
        String[] all = Arrays.copyOf(dates, dates.length + more.length);
        System.arraycopy(more, 0, all, dates.length, more.length);
        return all;
    }

    @Test
    void to29RequestsOfAPeriodWithTheirPrintAndExportPages() throws Exception {
        Browser browser = new Browser();
        browser.login("cards", "Cards2026");
        assertTrue(browser.get("/showBlockedCards.do").contains("<td>Повреждена</td>"), "this month's requests at first");
        // cardId -1000 puts no card condition on the report. Block requests and holder changes of
        // both months appear in one table.
        String page = browser.submit("/showBlockedCards.do", period("cardId", "-1000", "numRows", "50"));
        assertTrue(page.contains("<td>Утеряна водителем</td>\n<td>Принята</td>"), page);
        assertTrue(page.contains("<td>Повреждена</td>\n<td>Отклонена</td>"), page);
        assertTrue(page.contains("<td>Орлов Олег</td>\n<td>Орлов Олег Олегович</td>"), page);

        // The print and export pages take no parameters and show the report of the post above, so
        // they must come after it.
        String print = browser.get("/printBlockedCards.do");
        assertTrue(print.contains("window.print()") && print.contains("<td>Утеряна водителем</td>"), print);
        // send with a built request keeps the response headers, which the export checks need. The
        // export body is HTML table rows sent as an Excel attachment.
        HttpResponse<String> export = browser.send(browser.request("/exportBlockedCards.do"));
        assertEquals("attachment; filename=\"blockedCards.xls\"", export.headers().firstValue("Content-Disposition").orElse(""));
        assertTrue(export.body().contains("<td>Повреждена</td>"));
        assertTrue(browser.get("/printChangeHolder.do").contains("<td>Орлов Олег Олегович</td>"));
        export = browser.send(browser.request("/exportChangeHolder.do"));
        assertTrue(export.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.ms-excel"));
        assertTrue(export.body().contains("<td>Орлов Олег Олегович</td>"));

        page = browser.submit("/showBlockedCards.do", period("cardId", "2000000202", "numRows", "50"));
        assertTrue(page.contains("<td>Повреждена</td>") && !page.contains("Утеряна водителем"), page);
    }

    /**
     * Only the day, month and year fields are posted, with an empty cardsForFilter. 31.2 of the
     * current year is refused as a date that does not exist, and 2.3 to 1.3 as a start after the
     * end.
     */
    @Test
    void periodErrorsGiveTheCodesMessages() throws Exception {
        Browser browser = new Browser();
        browser.login("cardspop", "Cardspop2026");
        int year = LocalDate.now().getYear();
        assertTrue(browser.submit("/showBlockedCards.do", "_$datebdatecb", "31", "_$datebdatecb", "2", "_$datebdatecb",
                String.valueOf(year), "_$dateedatecb", "1", "_$dateedatecb", "3", "_$dateedatecb", String.valueOf(year),
                "cardsForFilter", "").contains("Неправильно задан период: дата 31.2." + year + " не существует."));
        assertTrue(browser.submit("/showBlockedCards.do", "_$datebdatecb", "2", "_$datebdatecb", "3", "_$datebdatecb",
                String.valueOf(year), "_$dateedatecb", "1", "_$dateedatecb", "3", "_$dateedatecb", String.valueOf(year),
                "cardsForFilter", "").contains("Неправильно задан период: начало позднее чем окончание."));
    }
}

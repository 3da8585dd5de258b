/*
 * Runs end-to-end tests of the card-balance report, point-of-sale prices and listings, and
 * invoicing, each logged in as a seeded demo user. Reports are requested by posting their
 * parameter forms. postCardBalances first reads the form's Struts token, then returns the answer
 * as bytes, so a test can tell a page from an exported file by its headers and leading bytes.
 * Periods are built from LocalDate.now(), because the seeded figures lie relative to today. The
 * invoice test reads the generated PDF from client 1's folder.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.displaytag.util.ParamEncoder;
import org.junit.jupiter.api.Test;

/**
 * Card balances, prices at points of sale, points of sale and invoices, run as a user:
 * log in, open the page, post its form.
 */
class BalancesTest extends WebAppTestBase {

    /** The card balances of all cards for the current month (the form's default period). */
    private static String cardBalances(Browser browser, String... more) throws Exception {
        // The first four entries are fixed: cardId -1000 and createRep 0. copyOf pads the array to
        // 4 + more.length and arraycopy fills the padding. For example, passing showSum, on gives
        // six entries.
        String[] pairs = Arrays.copyOf(new String[] {"cardId", "-1000", "createRep", "0"}, 4 + more.length);
        System.arraycopy(more, 0, pairs, 4, more.length);
        return browser.submitTo("/reportCardBalanceParams.do", "/reportCardBalanceParams.do", pairs).body();
    }

    private static String text(String html) {
        // Turns tags into spaces and collapses whitespace, so a table row reads as its cell values
        // separated by single spaces. For example, <td>Рубли</td><td>5000.00</td> becomes " Рубли
        // 5000.00 ".
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    @Test
    void cardBalancesPerCardAndPurseWithTotals() throws Exception {
        String page = text(cardBalances(loggedIn("demo", "Demo2026"), "showSum", "on"));
        // card 7000000011, purse Рубли: replenished 1000, debited 200, 300 not yet realised,
        // closing balance 5000 (the purse balance: nothing after the end of the month)
        assertTrue(page.contains("7000000011 Иванов Иван Иванович"), page);
        // String.matches must match the whole page, and . does not cross newlines; this works only
        // because text() has already turned every line break into a space. The first two figures
        // are left open with [0-9.]+.
        assertTrue(page.matches(".*Рубли [0-9.]+ [0-9.]+ 1000\\.00 200\\.00 300\\.00 0\\.00 5000\\.00.*"), page);
        // card 7000000029, purse АИ-95: replenished 50, debit of 15 not yet realised, closing 80
        assertTrue(page.matches(".*АИ-95 [0-9.]+ [0-9.]+ 50\\.00 0\\.00 0\\.00 15\\.00 80\\.00.*"), page);
        // totals by purse: Рубли closes at 5000 + 1200 + 300
        assertTrue(page.contains("Итог по кошелькам"), page);
        assertTrue(page.matches(".*Итог по кошелькам.*Рубли [0-9.]+ [0-9.]+ 1000\\.00 200\\.00 300\\.00 0\\.00 6500\\.00.*"), page);
    }

    @Test
    void topUpTransactionRaisesTheBalanceAndIsNotServed() throws Exception {
        // card 7000000029, purse Рубли (balance 1200): its only change in these days is the top-up of 1000 from
        // the client's account 30 days ago (T0006), so opening 200, served 0, replenished 1000, closing 1200
        Browser browser = loggedIn("demo", "Demo2026");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // The period runs from 31 days ago at midnight to 29 days ago at the end of the day,
        // bracketing the top-up made 30 days ago. createRep is put last without a value, so 0 (the
        // page) or 1 (the file) can be appended to it. Export option 2 is RTF, as
        // cardBalancesToRtf asserts, so the file can be searched as text.
        String[] pairs = {"cardId", "7000000029", "bdatecb", LocalDate.now().minusDays(31).format(day) + " 00:00:00",
            "edatecb", LocalDate.now().minusDays(29).format(day) + " 23:59:59", "exportOptionID", "2", "createRep"};
        String page = text(new String(postCardBalances(browser, join(pairs, new String[] {"0"})).body(),
                StandardCharsets.UTF_8));
        assertTrue(page.contains("Рубли 200.00 0.00 1000.00 0.00 0.00 0.00 1200.00"), page);
        // the file carries the same figures
        String body = new String(postCardBalances(browser, join(pairs, new String[] {"1"})).body(),
                StandardCharsets.ISO_8859_1);
        // (?s) lets . cross the file's line breaks. \b keeps the search for 200.00 from being
        // satisfied by the tail of 1200.00, because 1 and 2 are both word characters.
        assertTrue(body.matches("(?s).*\\b200\\.00.*") && body.contains("1000.00") && body.contains("1200.00"), body);
    }

    @Test
    void badPeriodGivesTheMessage() throws Exception {
        // A start later than the end is refused, and no report header is shown.
        String page = cardBalances(loggedIn("demo", "Demo2026"), "bdatecb", "10.12.2026 00:00:00", "edatecb", "01.12.2026 00:00:00");
        assertTrue(page.contains("Неправильно задан период: начало позднее чем окончание."), page);
        assertFalse(page.contains("Входящий остаток"), page);
    }

    @Test
    void printCardBalances() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        // The report is built first in the same session; the print page is then fetched with no
        // parameters.
        cardBalances(browser);
        String page = browser.get("/printReportCardBalance.do");
        assertTrue(page.contains("window.print()"), page);
        assertTrue(page.contains("7000000037"), page);
    }

    @Test
    void exportCardBalancesPage() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        cardBalances(browser);
        HttpResponse<String> export = browser.send(browser.request("/exportReportCardBalance.do"));
        assertTrue(export.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.ms-excel"));
        assertTrue(text(export.body()).contains("7000000029"), export.body());
    }

    /** Posts the card balances form with the page's token; the answer (a page or a file) as bytes. */
    private static HttpResponse<byte[]> postCardBalances(Browser browser, String... pairs) throws Exception {
        // The Struts token is taken from a fresh GET of the form and sent along with the given
        // pairs.
        String body = form(join(pairs, new String[] {"org.apache.struts.taglib.html.TOKEN",
            token(browser.get("/reportCardBalanceParams.do"))}));
        // The byte-array handler keeps binary exports intact. Callers decode the bytes as UTF-8
        // for pages and as ISO-8859-1 to inspect raw bytes.
        return browser.client.send(browser.request("/reportCardBalanceParams.do")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Card balances of one card exported as file type option. */
    private static HttpResponse<byte[]> exportCardBalances(String option) throws Exception {
        return postCardBalances(loggedIn("demo", "Demo2026"), "cardId", "7000000011", "createRep", "1",
                "exportOptionID", option);
    }

    @Test
    void cardBalancesToPdf() throws Exception {
        // Option 0 yields PDF, 1 yields XLS and 2 yields RTF, as these three tests check through
        // Content-Type.
        HttpResponse<byte[]> pdf = exportCardBalances("0");
        assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").orElse(""));
        String body = new String(pdf.body(), StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith("%PDF"));
        // the file alone, with the Cyrillic font embedded
        assertTrue(body.trim().endsWith("%%EOF"));
        assertTrue(body.contains("DejaVuSans"));
    }

    @Test
    void cardBalancesToXls() throws Exception {
        HttpResponse<byte[]> xls = exportCardBalances("1");
        assertEquals("application/vnd.ms-excel", xls.headers().firstValue("Content-Type").orElse(""));
        // an OLE2 (Excel 97) workbook
        assertEquals(0xD0, xls.body()[0] & 0xFF);
        assertEquals(0xCF, xls.body()[1] & 0xFF);
    }

    @Test
    void cardBalancesToRtf() throws Exception {
        HttpResponse<byte[]> rtf = exportCardBalances("2");
        assertEquals("application/rtf", rtf.headers().firstValue("Content-Type").orElse(""));
        String body = new String(rtf.body(), StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith("{\\rtf"));
        assertTrue(body.contains("7000000011"));
        assertTrue(body.trim().endsWith("}"));
    }

    @Test
    void pricesAtPointsOfSale() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        // Empty filters list every point of sale shown to this client. showDateBeginPrice adds
        // each price's start date in brackets, which the pattern matches as (dd.dd.dddd).
        String page = browser.submitTo("/reportPosPricesParams.do", "/reportPosPrices.do",
                "toNumFilt", "", "toNameFilt", "", "toAddrFilt", "", "showDateBeginPrice", "on").body();
        // own and other visible points of sale, one column per service; the hidden one is left out
        assertTrue(page.contains("<th>АИ-92</th><th>АИ-95</th><th>ДТ</th>"), page);
        assertTrue(page.matches("(?s).*АЗС №1.*52\\.10 \\(\\d\\d\\.\\d\\d\\.\\d{4}\\).*63\\.40 \\(.*"), page);
        assertTrue(page.contains("АЗС №2"), page);
        assertFalse(page.contains("АЗС №3"), page);
        // A number filter plus an address filter in lower case narrows the list to one point of
        // sale, whose header has only two service columns.
        page = browser.submitTo("/reportPosPricesParams.do", "/reportPosPrices.do",
                "toNumFilt", "102", "toNameFilt", "", "toAddrFilt", "подольск").body();
        assertTrue(page.contains("<th>АИ-92</th><th>АИ-95</th></tr>"), page);
        assertTrue(page.matches("(?s).*АЗС №2.*52\\.50  </td>.*"), page);
        assertFalse(page.contains("АЗС №1"), page);
    }

    @Test
    void noMatchGivesTheMessage() throws Exception {
        String page = loggedIn("demo", "Demo2026").submitTo("/reportPosPricesParams.do", "/reportPosPrices.do",
                "toNumFilt", "", "toNameFilt", "Нет такой", "toAddrFilt", "").body();
        assertTrue(page.contains("Нет данных по ценам на ТО, удовлетворяющих условиям поиска."), page);
    }

    @Test
    void exportPrices() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        browser.submitTo("/reportPosPricesParams.do", "/reportPosPrices.do",
                "toNumFilt", "", "toNameFilt", "азс", "toAddrFilt", "");
        HttpResponse<String> export = browser.send(browser.request("/exportReportPosPrices.do"));
        assertTrue(export.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.ms-excel"));
        assertTrue(export.body().contains("г. Подольск, Варшавское ш., 45"), export.body());
    }

    @Test
    void pointsOfSaleFilteredAndPaged() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        // first visit: only the client's own
        String page = browser.get("/poS.do");
        assertTrue(page.contains("АЗС №1"), page);
        assertFalse(page.contains("АЗС №2"), page);
        // all of the emitent's, one a page
        page = browser.submit("/poS.do", "filter", "азс", "numRows", "1");
        assertTrue(page.contains("2 items found"), page);
        assertTrue(page.contains("АЗС №1") && !page.contains("АЗС №2"), page);
        page = browser.get("/poS.do?" + new ParamEncoder("pos").encodeParameterName("p") + "=2");
        assertTrue(page.contains("АЗС №2") && !page.contains("АЗС №1"), page);
        // the page-2 link of the longer list, after a filter that finds nothing
        browser.submit("/poS.do", "filter", "нет такой", "numRows", "1");
        page = browser.get("/poS.do?" + new ParamEncoder("pos").encodeParameterName("p") + "=2");
        assertTrue(page.contains("Nothing found to display."), page);
    }

    @Test
    void selectPointOfSalePopup() throws Exception {
        String page = loggedIn("demo", "Demo2026").submit("/selectPos.do", "filter", "подольск");
        assertTrue(page.contains("href=\"javascript: selItem(2)\">АЗС №2</a>"), page);
        assertFalse(page.contains("АЗС №1"), page);
    }

    @Test
    void exportPointsOfSale() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        // An empty filter is submitted first; the export must then contain both points of sale and
        // the unknown-value entry.
        browser.submit("/poS.do", "filter", "");
        String page = browser.get("/exportPos.do");
        assertTrue(page.contains("АЗС №1") && page.contains("АЗС №2") && page.contains("Неизвестно"), page);
    }

    @Test
    void pointsOfSaleOnTheMap() throws Exception {
        String page = loggedIn("demo", "Demo2026").get("/loadPosLocator.do");
        assertTrue(page.contains("openstreetmap.org/export/embed.html"), page);
    }

    @Test
    void invoiceWrittenIntoTheClientsDocuments() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        // The preview shows the receiving centre and another payer of the client. oper=setOwnPayer
        // makes the client its own payer, and the invoice number read from that page names the
        // file the invoice will be written to.
        String page = browser.get("/invoicing.do");
        // the preview: the processing centre receives, the other payer and consignee of the client
        assertTrue(page.contains("ООО \"Процессинговый центр\", ИНН 7701234567"), page);
        assertTrue(page.contains("АО \"Автопарк-Холдинг\""), page);
        assertTrue(page.contains("Договор №Д-17/2024 от 01.03.2024"), page);
        page = browser.get("/invoicing.do?oper=setOwnPayer");
        assertTrue(page.matches("(?s).*Плательщик:</b>\\s*ООО \"Автопарк\", ИНН 7723456789.*"), page);
        Matcher number = Pattern.compile("№ ([^<\\s]+)").matcher(page);
        assertTrue(number.find(), page);
        Path file = Path.of("/var/tmp/pws/files/1/Счет_" + number.group(1) + ".pdf");
        // Deleted first, so finding the file afterwards shows this run wrote it.
        Files.deleteIfExists(file);

        // The amount uses a comma as decimal separator. The next test shows that three decimals
        // (12,345) and a negative amount are refused.
        page = browser.submit("/invoicing.do", "oper", "getInvoice", "totalToPay", "1200,50");
        // the downloads page lists the new file
        assertTrue(page.contains(file.getFileName().toString()), page);
        byte[] pdf = Files.readAllBytes(file);
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    void badAmountGivesTheMessage() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        String page = browser.submit("/invoicing.do", "oper", "getInvoice", "totalToPay", "12,345");
        assertTrue(page.contains("Неверное значение суммы: 12,345"), page);
        page = browser.submit("/invoicing.do", "oper", "getInvoice", "totalToPay", "-5");
        assertTrue(page.contains("Неверное значение суммы: -5"), page);
    }

    @Test
    void incompleteRequisitesGiveTheMessage() throws Exception {
        Browser browser = new Browser();
        // This user's requisites are incomplete, so the invoice is refused with the message
        // asserted below.
        browser.login("novikov", "Novikov2026");
        String page = browser.submit("/invoicing.do", "oper", "getInvoice", "totalToPay", "100");
        assertTrue(page.contains("Невозможно сформировать счет, не заполнены необходимые реквизиты."
                + " Обратитесь к администратору."), page);
    }
}

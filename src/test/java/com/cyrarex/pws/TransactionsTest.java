/*
 * Logs in as the demo, groups or lnr login and posts the transactions report parameters together
 * with the page's token. It then checks the HTML report, its paging, the print and export views,
 * and the PDF, XLS and RTF files. Posts go through the client with a byte-array body handler so
 * that binary files can be parsed, and text decodes HTML as UTF-8. The print, export and file
 * requests carry no period, so each test posts the parameters first in the same Browser.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * The transactions report: the report menu, the parameters page and the paged report with its totals, its
 * print and export views and the PDF, XLS and RTF files made from the Jasper templates.
 */
class TransactionsTest extends WebAppTestBase {


    /**
     * The four type ids are stored as name, value pairs. Elements 0 and 1 select type 1 alone, and
     * elements 0 to 7 select all four.
     */
    private static final String[] ALL_TYPES = {"transactionTypeIds", "1", "transactionTypeIds", "2",
            "transactionTypeIds", "3", "transactionTypeIds", "4"};

    /** The period fields of the parameters page (ADropDateTag): day, month, year and, unless hidden, the time. */
    private static List<String> period(LocalDate begin, LocalDate end, boolean withTime) {
        // The begin fields come before the end fields, with index 1 holding the begin day. With
        // time, the begin gets 00:00:00 and the end 23:59:59, so a one-day period spans the whole
        // day. Without time only day, month and year are sent, as for logins whose page hides the
        // time.
        List<String> pairs = new ArrayList<>();
        for (String part : new String[] {String.valueOf(begin.getDayOfMonth()), String.valueOf(begin.getMonthValue()),
                String.valueOf(begin.getYear())}) {
            pairs.addAll(Arrays.asList("_$datebdate", part));
        }
        if (withTime) {
            pairs.addAll(Arrays.asList("_$datebdate", "00", "_$datebdate", "00", "_$datebdate", "00"));
        }
        for (String part : new String[] {String.valueOf(end.getDayOfMonth()), String.valueOf(end.getMonthValue()),
                String.valueOf(end.getYear())}) {
            pairs.addAll(Arrays.asList("_$dateedate", part));
        }
        if (withTime) {
            pairs.addAll(Arrays.asList("_$dateedate", "23", "_$dateedate", "59", "_$dateedate", "59"));
        }
        return pairs;
    }

    /** The last hundred days, which hold all the demo transactions. */
    private static List<String> lastMonths() {
        // The period runs from 100 days back to today.
        return period(LocalDate.now().minusDays(100), LocalDate.now(), true);
    }

    /** Opens the parameters page and posts its form to the report (/report.do) with the page's token. */
    private static HttpResponse<byte[]> postParams(Browser browser, List<String> period, String... pairs)
            throws Exception {
        // The period is copied so the caller's list stays unchanged. The pairs follow it, and the
        // token goes last.
        List<String> all = new ArrayList<>(period);
        all.addAll(Arrays.asList(pairs));
        // The token is read from a new GET of the parameters page right before the post.
        all.addAll(Arrays.asList("org.apache.struts.taglib.html.TOKEN", token(browser.get("/reportParams.do"))));
        return post(browser, "/report.do", all.toArray(new String[0]));
    }

    private static HttpResponse<byte[]> post(Browser browser, String path, String... pairs) throws Exception {
        // This goes through browser.client directly rather than browser.send, so the body comes
        // back as raw bytes. form builds the body from the pairs.
        return browser.client.send(browser.request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(pairs))).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static String text(HttpResponse<byte[]> response) {
        return new String(response.body(), StandardCharsets.UTF_8);
    }

    /** The demo login's report of the last months: all types, goods lines shown (the page's defaults). */
    private static String demoReport(Browser browser) throws Exception {
        browser.login("demo", "Demo2026");
        // Sends all eight elements of ALL_TYPES, every card, service and currency, order 1, and
        // goods lines shown.
        String page = text(postParams(browser, lastMonths(), ALL_TYPES[0], ALL_TYPES[1], ALL_TYPES[2], ALL_TYPES[3],
                ALL_TYPES[4], ALL_TYPES[5], ALL_TYPES[6], ALL_TYPES[7], "cardId", "-1000", "serviceId", "-1000",
                "posId", "", "currencyId", "-1000", "orderReport", "1", "showIBSTransactions", "on"));
        return page;
    }

    /** Asks the shown report for a file (the report page's export form). */
    private static HttpResponse<byte[]> export(Browser browser, String option) throws Exception {
        // exportOptionID picks the file: the tests below check 0 as PDF, 1 as XLS and 2 as RTF by
        // content type.
        return post(browser, "/report.do", "numRows", "20", "exportOptionID", option, "createRep", "1");
    }

    private static String workbookText(byte[] xls) throws Exception {
        // Only the first sheet is read. The text starts with the sheet name on its own line, then
        // one line per row, each cell followed by |; a row with cells A and B gives A|B|.
        Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(xls));
        Sheet sheet = workbook.getSheet(0);
        StringBuilder text = new StringBuilder(sheet.getName()).append('\n');
        for (int row = 0; row < sheet.getRows(); row++) {
            for (Cell cell : sheet.getRow(row)) {
                text.append(cell.getContents()).append('|');
            }
            text.append('\n');
        }
        workbook.close();
        return text.toString();
    }

    @Test
    void reportMenuLeadsToTheReports() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String page = browser.get("/selectReport.do");
        assertTrue(page.contains("<h2>Отчеты</h2>"), page);
        assertTrue(page.contains("href=\"reportParams.do\""), page);
        assertTrue(page.contains("href=\"reportCardBalanceParams.do\""), page);
        assertTrue(page.contains("href=\"reportPosPricesParams.do\""), page);
    }

    @Test
    void parametersGiveThePagedReportWithTotalsByServiceAndCard() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String params = browser.get("/reportParams.do");
        // Each card option shows the number with the holder in brackets. Type 3 is checked by
        // default, and the type the emitent hides is not offered.
        assertTrue(params.contains("<option value=\"7000000029\">7000000029 (Иванов Иван Иванович)</option>"),
                params);
        assertTrue(params.contains("value=\"3\" checked=\"checked\">Пополнение"), params);
        assertFalse(params.contains(">Служебная"), params);
        String page = demoReport(browser);
        assertTrue(page.contains("<td>Иванов Иван Иванович</td>"), page);
        assertTrue(page.contains("<td>Оплата услуг процессинга</td>"), page);
        assertTrue(page.contains("<td>Омывающая жидкость</td>"), page);
        // the hidden point of sale (АЗС №3) and the emitent's hidden type (Служебная) stay out
        assertFalse(page.contains("АЗС №3"), page);
        assertFalse(page.contains("Служебная"), page);
        // totals by service and by card
        assertTrue(page.contains("<td>АИ-92</td>\n<td>105.00</td>\n<td>5470.50</td>\n<td>115.50</td>\n<td>5355.00</td>"),
                page);
        assertTrue(page.contains("<table id=\"cardTotal\">"), page);
        assertTrue(page.contains("<td>7000000037</td>\n<td>ДТ</td>\n<td>60.00</td>"), page);
        // 5 rows a page, then page 2
        page = browser.get("/report.do?numRows=5");
        assertTrue(page.contains("displaying 1 to 5."), page);
        Matcher next = Pattern.compile("href=\"(report\\.do\\?numRows=5&amp;d-\\d+-p=2)\"").matcher(page);
        assertTrue(next.find(), page);
        page = browser.get("/" + next.group(1).replace("&amp;", "&"));
        assertTrue(page.contains("displaying 6 to 10."), page);
    }

    @Test
    void filtersByTypeCardServiceAndPointOfSale() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        // Type 3 on card 7000000029 with service 1 shows the top-up from the account, not the
        // service rows.
        String page = text(postParams(browser, lastMonths(), "transactionTypeIds", "3", "cardId", "7000000029",
                "serviceId", "1", "posId", "-1", "currencyId", "-1000", "orderReport", "1"));
        assertTrue(page.contains("<td>Пополнение с лицевого счета</td>"), page);
        assertFalse(page.contains("<td>Обслуживание</td>"), page);
        // posId 2 keeps only that station's rows.
        page = text(postParams(browser, lastMonths(), ALL_TYPES[0], ALL_TYPES[1], "cardId", "-1000", "serviceId", "-1000",
                "posId", "2", "currencyId", "-1000", "orderReport", "1"));
        assertTrue(page.contains("<td>АЗС №2</td>"), page);
        assertFalse(page.contains("<td>АЗС №1</td>"), page);
    }

    @Test
    void typeGroupsLeaveOutTheTypesTheEmitentHides() throws Exception {
        // client 400 chooses type groups, picks cards in the popup and enters dates without the time
        Browser browser = new Browser();
        browser.login("groups", "Groups2026");
        String params = browser.get("/reportParams.do");
        assertTrue(params.contains("Группы транзакций"), params);
        assertTrue(params.contains("value=\"2\" checked=\"checked\">Финансовые операции"), params);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // The whole current month without time, from the first day to the day before the next
        // month's first.
        List<String> month = period(first, first.plusMonths(1).minusDays(1), false);
        String page = text(postParams(browser, month, "transactionTypeIds", "2", "cardsForFilter", "",
                "serviceId", "-1000", "posId", "", "currencyId", "-1000", "orderReport", "2"));
        assertTrue(page.contains("<td>Пополнение с лицевого счета</td>"), page);
        assertTrue(page.contains("<td>Списание на лицевой счет</td>"), page);
        assertFalse(page.contains("<td>Служебная</td>"), page);
        assertFalse(page.contains("<td>Обслуживание</td>"), page);
        // The card filter 4000000401 leaves out 4000000402, and type 1 brings in the service rows.
        page = text(postParams(browser, month, "transactionTypeIds", "1", "transactionTypeIds", "2",
                "cardsForFilter", "4000000401", "serviceId", "-1000", "posId", "", "currencyId", "-1000", "orderReport", "2"));
        assertTrue(page.contains("<td>Обслуживание</td>"), page);
        assertFalse(page.contains("4000000402"), page);
        assertFalse(page.contains("<td>Служебная</td>"), page);
    }

    @Test
    void extendedReportCanBeUntickedAgain() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        // the page posts "false" after the box, so an unticked box still sends its choice
        assertTrue(browser.get("/reportParams.do").contains("<input type=\"hidden\" name=\"extendedReport\" value=\"false\"/>"));
        // pairs ends with the name extendedReport, and join supplies its values. A ticked box
        // sends on and then the hidden false, which drops the card totals table. The hidden false
        // alone leaves the table in.
        String[] pairs = {ALL_TYPES[0], ALL_TYPES[1], "cardId", "-1000", "serviceId", "-1000", "posId", "", "currencyId",
            "-1000", "orderReport", "2", "showTransactions", "on", "extendedReport"};
        String page = text(postParams(browser, lastMonths(), join(pairs, new String[] {"on", "extendedReport", "false"})));
        assertFalse(page.contains("<table id=\"cardTotal\">"), page);
        page = text(postParams(browser, lastMonths(), join(pairs, new String[] {"false"})));
        assertTrue(page.contains("<table id=\"cardTotal\">"), page);
        page = browser.get("/reportParams.do");
        assertTrue(page.contains("<option value=\"1\" selected=\"selected\">по карте и дате</option>"), page);
    }

    @Test
    void filesOfALoginWithoutTimeHoldTheLastDay() throws Exception {
        // groups enters dates without the time: the period's last day counts up to its end
        Browser browser = loggedIn("groups", "Groups2026");
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // A one-day period sent without time still includes a transaction of 4000000402. The XLS
        // of the same report holds both cards.
        String page = text(postParams(browser, period(first, first, false), "transactionTypeIds", "1",
                "transactionTypeIds", "2", "cardsForFilter", "", "serviceId", "-1000", "posId", "", "currencyId", "-1000",
                "orderReport", "2"));
        assertTrue(page.contains("<td>4000000402</td>"), page);
        String text = workbookText(export(browser, "1").body());
        assertTrue(text.contains("4000000401|") && text.contains("4000000402|"), text);
    }

    @Test
    void periodMistakesReturnToTheParametersWithTheCodesMessage() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        // The end date is five days before the begin date.
        String page = text(postParams(browser, period(LocalDate.now(), LocalDate.now().minusDays(5), true),
                ALL_TYPES[0], ALL_TYPES[1], "cardId", "-1000", "serviceId", "-1000", "posId", "", "currencyId", "-1000",
                "orderReport", "1"));
        assertTrue(page.contains("Неправильно задан период: начало позднее чем окончание."), page);
        assertTrue(page.contains("Типы транзакций"), page);
        // Index 1, the begin day, is set to 31 in a month of 30 days, and the message names that
        // date with its time.
        List<String> noSuchDay = period(LocalDate.of(2026, 11, 1), LocalDate.of(2026, 11, 30), true);
        noSuchDay.set(1, "31");
        page = text(postParams(browser, noSuchDay, ALL_TYPES[0], ALL_TYPES[1], "cardId", "-1000", "serviceId", "-1000",
                "posId", "", "currencyId", "-1000", "orderReport", "1"));
        assertTrue(page.contains("Неправильно задан период: дата 31.11.2026 00:00:00 не существует."), page);
    }

    @Test
    void loyaltyLoginGetsTheLoyaltyReport() throws Exception {
        Browser browser = new Browser();
        browser.login("lnr", "Lnr2026");
        // No type or currency fields are sent. The loyalty report has the bonus column and shows
        // only this login's cards.
        String page = text(postParams(browser, lastMonths(), "cardId", "-1000", "serviceId", "-1000", "posId", "",
                "orderReport", "1"));
        assertTrue(page.contains("<th>Текущий бонус</th>"), page);
        assertTrue(page.contains("<td>7100000019</td>"), page);
        assertTrue(page.contains("<td>3%Накопительная</td>"), page);
        assertFalse(page.contains("7000000011"), page);
    }

    @Test
    void printShowsTheWholeList() throws Exception {
        Browser browser = new Browser();
        demoReport(browser);
        // Paging at five rows does not limit the print view. The odd and even rows before the
        // first </table> are counted and must be more than five.
        assertTrue(browser.get("/report.do?numRows=5").contains("displaying 1 to 5."));
        String page = browser.get("/printReport.do");
        assertTrue(page.contains("window.print()"), page);
        assertFalse(page.contains("pagelinks"), page);
        assertTrue(page.contains("<td>Оплата услуг процессинга</td>"), page);
        Matcher rows = Pattern.compile("<tr class=\"(odd|even)\">").matcher(page.substring(0, page.indexOf("</table>")));
        int count = 0;
        while (rows.find()) {
            count++;
        }
        assertTrue(count > 5, page);
    }

    @Test
    void exportPageIsASpreadsheetOfTheWholeList() throws Exception {
        Browser browser = new Browser();
        demoReport(browser);
        browser.get("/report.do?numRows=5");
        // exportReport.do is fetched with a GET through the client directly, so its Content-Type
        // header can be read. The body is HTML served under a spreadsheet type.
        HttpResponse<byte[]> response = browser.client.send(browser.request("/exportReport.do").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.ms-excel"));
        String page = text(response);
        assertTrue(page.contains("<td>Оплата услуг процессинга</td>"), page);
        assertTrue(page.contains("<td>Омывающая жидкость</td>"), page);
        assertFalse(page.contains("pagelinks"), page);
    }

    @Test
    void pdfExportIsThePdfOfTheReport() throws Exception {
        Browser browser = new Browser();
        demoReport(browser);
        HttpResponse<byte[]> response = export(browser, "0");
        assertEquals("application/pdf", response.headers().firstValue("Content-Type").orElse(""));
        PdfReader pdf = new PdfReader(response.body());
        // Only the text of page 1 is extracted, and it must hold the card and the sum 16914.50.
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        assertTrue(text.contains("7000000037"), text);
        assertTrue(text.contains("16914.50"), text);
    }

    @Test
    void xlsExportIsAWorkbookOfTheReport() throws Exception {
        Browser browser = new Browser();
        demoReport(browser);
        HttpResponse<byte[]> response = export(browser, "1");
        assertEquals("application/vnd.ms-excel", response.headers().firstValue("Content-Type").orElse(""));
        String text = workbookText(response.body());
        // The sheet name shows which template made the file.
        assertTrue(text.startsWith("transactionsOC\n"), text);
        assertTrue(text.contains("Сидоров Сергей Петрович|"), text);
        assertTrue(text.contains("Омывающая жидкость|"), text);
        assertTrue(text.contains("Итог по услугам|"), text);
    }

    @Test
    void rtfExportIsTheRtfOfTheReport() throws Exception {
        Browser browser = new Browser();
        demoReport(browser);
        HttpResponse<byte[]> response = export(browser, "2");
        assertEquals("application/rtf", response.headers().firstValue("Content-Type").orElse(""));
        // ISO-8859-1 maps each byte to one char, so the RTF text is read back unchanged.
        String rtf = new String(response.body(), StandardCharsets.ISO_8859_1);
        assertTrue(rtf.startsWith("{\\rtf1"), rtf);
        assertTrue(rtf.contains("7000000037"), rtf);
    }

    @Test
    void loyaltyExportsGoThroughTheLoyaltyTemplate() throws Exception {
        Browser browser = new Browser();
        browser.login("lnr", "Lnr2026");
        // The response is not read; the post only sets the report that the exports below take.
        postParams(browser, lastMonths(), "cardId", "-1000", "serviceId", "-1000", "posId", "", "orderReport", "1");
        String text = workbookText(export(browser, "1").body());
        assertTrue(text.startsWith("transactionsLNR\n"), text);
        assertTrue(text.contains("Текущий бонус|"), text);
        assertTrue(text.contains("7100000019|"), text);
        PdfReader pdf = new PdfReader(export(browser, "0").body());
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("7100000019"));
    }
}

/*
 * Exercises the coupon pages of the web application over HTTP: the coupon lists by state and
 * group, building and sending a coupon order, the form and rights checks, and blocking and
 * resending on the requests page. Each test makes its own Browser, logs in and checks markup or
 * JSON bodies by substring or regex. Before anything is sent with a one-time code, the test asks
 * the server for a code number with securityNumber. It then posts the matching entry of CODES, so
 * that reservation must come first. The tests change server data, for example by blocking C602 and
 * sending an order.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Electronic coupons: coupons by state, ordering coupons with a one-time code, blocking and sending again. */
class CouponsTest extends WebAppTestBase {

    /** Client 1's table of one-time codes (demo-coupons.sql), by code number. */
    private static final String[] CODES = {null, "4027", "7391", "1858", "6604", "2945", "8132", "5570", "3419", "9086", "1263"};

    /**
     * Matches only the exact JSON shape {"securityNumber":N}, and group 1 is the digits. A body of
     * {"securityNumber":3} yields 3, which selects CODES[3].
     */
    private static final Pattern SECURITY_NUMBER = Pattern.compile("\\{\"securityNumber\":(\\d+)}");

    /**
     * Posts a form-encoded body built by form from key/value pairs and sets an explicit Referer of
     * base plus the given page. The request then looks as if it were submitted from that page,
     * which the plain browser.post does not do.
     */
    private static HttpResponse<String> postFrom(Browser browser, String referer, String path, String... pairs)
            throws Exception {
        return browser.send(browser.request(path).header("Referer", base + referer)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(pairs))));
    }

    /** Reserves a one-time code number as the pages' script does; returns the number. */
    private static int securityNumber(Browser browser) throws Exception {
        // The reservation is a POST with no form fields, and its JSON body carries the reserved
        // number.
        HttpResponse<String> answer = browser.post("/securityNumber.do");
        Matcher number = SECURITY_NUMBER.matcher(answer.body());
        // On a mismatch the assertion prints the body, so an error reply such as the 400 refusal
        // shows in the failure.
        assertTrue(number.find(), answer.body());
        return Integer.parseInt(number.group(1));
    }

    /**
     * Reads the count in parentheses from the first h3 heading with no nested tags. For example,
     * "<h3>Заказ (2)</h3>" gives "2". With no match it returns the whole page, so the caller's
     * assertEquals fails and prints the page.
     */
    private static String orderSize(String page) {
        Matcher size = Pattern.compile("<h3>[^<(]*\\((\\d+)\\)</h3>").matcher(page);
        return size.find() ? size.group(1) : page;
    }

    @Test
    void couponsByStateAndTheCouponsOfAGroup() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String inWork = browser.get("/coupons.do");
        // The default list shows only in-work coupons, 601 and 607, and leaves out 603 and 604,
        // which later appear under the used and expired filters.
        assertTrue(inWork.contains("100000601") && inWork.contains("100000607"), inWork);
        assertFalse(inWork.contains("100000603") || inWork.contains("100000604"), inWork);
        // G603 has a currency limit: its nominal is in the unit of the currency service (id 1)
        assertTrue(inWork.contains("<td>ДТ</td>\n<td>1000</td>\n<td>руб.</td>"), inWork);
        // The same row, with the product, nominal and currency cells, must also appear on the
        // requests page.
        assertTrue(browser.get("/requestsCoupons.do").contains("<td>ДТ</td>\n<td>1000</td>\n<td>руб.</td>"));

        // Checking both "used" and "expired" with 10 rows per page replaces the in-work list: 601
        // disappears and 603 and 604 appear with their state names.
        String usedAndExpired = postFrom(browser, "/coupons.do", "/coupons.do", "used", "on", "expired", "on",
                "numRows", "10").body();
        assertTrue(usedAndExpired.contains("100000603") && usedAndExpired.contains("Погашен")
                && usedAndExpired.contains("1020.00"), usedAndExpired);
        assertTrue(usedAndExpired.contains("100000604") && usedAndExpired.contains("Просрочен"), usedAndExpired);
        assertFalse(usedAndExpired.contains("100000601"), usedAndExpired);

        // Returns a JSON array of the group's coupons, each with publicNumber and stateName. G601
        // holds 601 and 603 but not 604.
        String group = browser.get("/couponsByGroup.do?groupId=G601");
        assertTrue(group.startsWith("[") && group.contains("\"publicNumber\":\"100000601\"")
                && group.contains("\"publicNumber\":\"100000603\"") && group.contains("\"stateName\":\"Погашен\""), group);
        assertFalse(group.contains("100000604"), group);
    }

    @Test
    void orderCouponsAddRemoveAndSendWithTheOneTimeCode() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String page = browser.get("/createCoupons.do");
        assertTrue(page.contains("Внимание! Количество суток до истечения срока действия PIN3: 5"), page);
        assertTrue(page.contains("<option value=\"currencyType\">руб.</option>"), page);
        // The price comes back as a JSON string with two decimals, not as a number.
        assertEquals("{\"clientPrice\":\"56.20\"}", browser.get("/clientPrice.do?productId=2"));
        assertEquals("{\"unitType\":\"л\",\"currencyType\":\"руб.\"}", browser.get("/couponNominalUnit.do?productId=2"));
        // "иван" finds "Иванов Иван", so the holder search matches a lowercase substring against a
        // capitalised name.
        assertTrue(browser.get("/holderCoupons.do?substrName=" + URLEncoder.encode("иван", StandardCharsets.UTF_8))
                .contains("\"id\":601,\"loginId\":1,\"name\":\"Иванов Иван\""));
        // An id of -1 adds a new holder, and the reply echoes the stored name and phone.
        String holder = browser.post("/addHolder.do", "id", "-1", "name", "Смирнов Олег", "phone", "+79035556677",
                "email", "smirnov@example.com").body();
        assertTrue(holder.contains("\"name\":\"Смирнов Олег\",\"phone\":\"+79035556677\""), holder);

        // First order line: fixed price and delivery by phone. The reply confirms it was added to
        // the order.
        page = browser.post("/createCoupons.do", "oper", "create", "productId", "4", "fixPrice", "on", "nominal", "20",
                "declaredAmount", "3", "lifeTime", "10", "nameHolder", "Смирнов Олег", "sendToPhone", "on",
                "phoneHolder", "+79035556677").body();
        assertTrue(page.contains("Заявка на создание талона добавлена в заказ."), page);
        // Second line with a currency limit and delivery by e-mail. Its nominal 1500 later shows
        // in the table.
        page = browser.post("/createCoupons.do", "oper", "create", "productId", "3", "typeLimitId", "currencyType",
                "nominal", "1500", "declaredAmount", "2", "lifeTime", "30", "nameHolder", "Петрова Анна",
                "sendToEmail", "on", "emailHolder", "petrova@example.com").body();
        assertEquals("2", orderSize(page));
        assertTrue(page.contains("51.00") && page.contains("<td>ДТ</td>\n<td>1500</td>\n<td>руб.</td>"), page);
        // Captures the id of the delete link in the last row before </tbody>, which is the line
        // just added.
        Matcher second = Pattern.compile("createCoupons.do\\?oper=del&id=(\\d+)\">[^<]*</a></td></tr></tbody>").matcher(page);
        assertTrue(second.find(), page);
        // The order survives leaving the page: the delete below still finds two lines and leaves
        // one.
        browser.get("/requestsCoupons.do");
        page = browser.get("/createCoupons.do?oper=del&id=" + second.group(1));
        assertEquals("1", orderSize(page));
        assertFalse(page.contains("1500"), page);

        int number = securityNumber(browser);
        // A wrong code for the reserved number gives the error page. The next check shows the
        // order still holds its one line.
        page = browser.post("/createCoupons.do", "oper", "send", "securityCode", "0000").body();
        assertTrue(page.contains("Произошла ошибка."), page);
        assertEquals("1", orderSize(browser.get("/createCoupons.do")));
        // The code that matches the reserved number sends the order and empties it to 0 lines.
        page = browser.post("/createCoupons.do", "oper", "send", "securityCode", CODES[number]).body();
        assertEquals("0", orderSize(page));
        String requests = browser.get("/requestsCoupons.do");
        // The sent line appears as a request in the "Формируется" state with the holder's phone.
        assertTrue(requests.contains("Формируется") && requests.contains("+79035556677"), requests);
    }

    @Test
    void clientWithoutCouponSettingsGetsTheRefusalWithItsReasons() throws Exception {
        // loggedIn from the base class returns a logged-in browser for the given account.
        String page = loggedIn("reqs", "Reqs2026").get("/createCoupons.do");
        assertTrue(page.contains("Заказ талонов недоступен") && page.contains("Нет разрешенных типов талонов")
                && page.contains("PIN3 заблокирован"), page);
    }

    @Test
    void formChecksGiveTheCodesMessages() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        browser.get("/createCoupons.do");
        // Every invalid field is reported in one reply: non-numeric nominal and count, a lifetime
        // over 30, an empty name and no delivery method.
        String page = browser.post("/createCoupons.do", "oper", "create", "productId", "4", "typeLimitId", "unitType",
                "nominal", "abc", "declaredAmount", "x", "lifeTime", "90", "nameHolder", "").body();
        assertTrue(page.contains("Введите номинал талона (целое число)"), page);
        assertTrue(page.contains("Введите количество талонов (целое число)"), page);
        assertTrue(page.contains("Максимальный срок использования: 30"), page);
        assertTrue(page.contains("Введите имя получателя"), page);
        assertTrue(page.contains("Выберите способ доставки"), page);

        // Well-formed but over-limit values: nominal 500 over 100, phone "123", and 50 coupons by
        // e-mail over 20. The count also breaks the daily issue limit.
        page = browser.post("/createCoupons.do", "oper", "create", "productId", "4", "typeLimitId", "unitType",
                "nominal", "500", "declaredAmount", "50", "lifeTime", "10", "nameHolder", "Иванов Иван",
                "sendToPhone", "on", "phoneHolder", "123", "sendToEmail", "on", "emailHolder", "ivanov@example.com").body();
        assertTrue(page.contains("Максимальный размер лимита: 100"), page);
        assertTrue(page.contains("Введите номер мобильного телефона"), page);
        assertTrue(page.contains("Максимальное количество талонов при отправке на почту: 20"), page);
        assertTrue(page.contains("Превышен суточный лимит на количество выпущенных талонов"), page);

        // With 10 coupons of 100 for product 2, only the daily sum limit is broken.
        page = browser.post("/createCoupons.do", "oper", "create", "productId", "2", "typeLimitId", "unitType",
                "nominal", "100", "declaredAmount", "10", "lifeTime", "10", "nameHolder", "Иванов Иван",
                "sendToEmail", "on", "emailHolder", "ivanov@example.com").body();
        assertTrue(page.contains("Превышен суточный лимит на сумму выпущенных талонов"), page);

        // A holder with an empty name and a bad phone is refused with 400. Each error is a JSON
        // object with a message and the field it concerns.
        HttpResponse<String> holder = browser.post("/addHolder.do", "id", "-1", "name", "", "phone", "123", "email", "");
        assertEquals(400, holder.statusCode());
        assertTrue(holder.body().contains("\"message\":\"Не задано имя получателя\",\"field\":\"name\"")
                && holder.body().contains("\"field\":\"phone\""), holder.body());
    }

    @Test
    void clientWithoutCouponRightsGetsTheForbiddenPageWithTheReasons() throws Exception {
        Browser browser = new Browser();
        browser.login("nocoupons", "Nocoupon2026");
        String page = browser.get("/createCoupons.do");
        // Every refusal reason must be listed. The assertion message names the missing reason
        // before the page.
        for (String reason : new String[] {"Нет разрешенных типов талонов", "Нет разрешенных продуктов для создания талонов",
                "Нет валютного счета", "PIN3 заблокирован", "Нет таблицы одноразовых кодов. Закажите новую таблицу кодов.",
                "Срок действия PIN3 истек."}) {
            assertTrue(page.contains(reason), reason + "\n" + page);
        }
        // With rights missing, the order form is not rendered, so there is no nominal field.
        assertFalse(page.contains("name=\"nominal\""), page);
        // The code reservation itself is refused with 400, a CREATE_COUPONS_ERR code and the first
        // reason.
        HttpResponse<String> code = browser.post("/securityNumber.do");
        assertEquals(400, code.statusCode());
        assertTrue(code.body().contains("\"code\":\"CREATE_COUPONS_ERR\",\"message\":\"PIN3 заблокирован\""), code.body());
    }

    @Test
    void requestsPageBlocksAndResendsCouponsAndGroups() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String page = browser.get("/requestsCoupons.do");
        // The row of group G602 carries groupId and stateId attributes and a resend link.
        assertTrue(page.contains("<div groupId=G602 stateId=3>602</div>") && page.contains("Принята")
                && page.contains("<a href=\"?resendId=602\">Отправить повторно</a>"), page);

        assertEquals("{\"result\":\"ok\"}", browser.post("/blockCoupon.do", "couponId", "C602").body());
        assertTrue(browser.get("/couponsByGroup.do?groupId=G601")
                .contains("\"id\":\"C602\",\"groupCouponsId\":\"G601\""));
        // (?s) lets the dot cross lines. The state "Заблокирован" must follow the coupon's public
        // number within 400 characters, which ties the state to coupon 100000602.
        assertTrue(browser.get("/couponsByGroup.do?groupId=G601").matches(
                "(?s).*\"publicNumber\":\"100000602\".{0,400}\"stateName\":\"Заблокирован\".*"));
        // the expired group has nothing left to block
        assertEquals("{\"result\":\"recall\"}", browser.post("/blockCoupon.do", "groupId", "G602").body());

        int number = securityNumber(browser);
        // A wrong code is rejected with status 500. The next call shows that the same reserved
        // number then still accepts its right code.
        assertEquals(500, browser.post("/resendsCoupon.do", "groupId", "G603", "securityCode", "0000").statusCode());
        assertEquals("{\"result\":\"ok\"}",
                browser.post("/resendsCoupon.do", "groupId", "G603", "securityCode", CODES[number]).body());
        // Each further resend reserves a fresh number before its code is posted.
        number = securityNumber(browser);
        assertEquals("{\"result\":\"ok\"}",
                browser.post("/resendsCoupon.do", "couponId", "C601", "securityCode", CODES[number]).body());
    }
}

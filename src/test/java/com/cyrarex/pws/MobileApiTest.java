/*
 * Covers the pages where a client allows card holders into the mobile app, the API key pages, and
 * the transactions API that takes that key. Web steps check status codes and the refreshed list
 * through a logged-in Browser. API calls go through api, which posts a JSON body from a Browser
 * that never logs in, so only the token in the body names the client. key reads the key from a
 * generate or reissue response, and the key tests then check which key the API still accepts.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Mobile-app users of the client's cards, API keys and the public transactions API. */
class MobileApiTest extends WebAppTestBase {

    /** The key of client 1 in demo-mobile.sql. */
    private static final String DEMO_KEY = "DemoKeyDemoKeyDemoKeyDemoKeyDemo";

    /**
     * The JSON is joined from strings with no escaping, so the arguments must hold no quotes or
     * backslashes. Dates are sent exactly as given, so the malformed ones reach the server.
     */
    private static HttpResponse<String> api(String token, String format, String from, String to) throws Exception {
        Browser machine = new Browser();
        String body = "{\"token\":\"" + token + "\",\"format\":\"" + format + "\",\"dateFrom\":\"" + from
                + "\",\"dateTo\":\"" + to + "\"}";
        return machine.send(machine.request("/transactionApi.do").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static HttpResponse<String> apiLastYear(String token) throws Exception {
        // LocalDate.toString gives yyyy-MM-dd.
        return api(token, "XML", LocalDate.now().minusYears(1).toString(), LocalDate.now().toString());
    }

    /** The key an endpoint returns as a JSON string. */
    private static String key(HttpResponse<String> response) {
        // The response must be 200, and its whole body must be one JSON string of exactly 32
        // letters. The anchors reject any other text around it, and digits in the key fail too.
        assertEquals(200, response.statusCode(), response.body());
        Matcher key = Pattern.compile("^\"([A-Za-z]{32})\"$").matcher(response.body());
        assertTrue(key.find(), response.body());
        return key.group(1);
    }

    /**
     * Allows card 7000000029 with a password, checks that the list then offers disable and change
     * password, changes the password, and disallows the card. A fresh login then sees the card as
     * allowable again.
     */
    @Test
    void mobileUserIsAllowedGetsANewPasswordAndIsDenied() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String page = browser.get("/mobileUsers.do");
        assertTrue(page.contains("class=\"disableMobileUser\" userName=7000000037>Запретить"), page);
        assertTrue(page.contains("class=\"enableMobileUser\" userName=7000000029>Разрешить"), page);

        assertEquals(200, browser.post("/addMobileUser.do", "id", "7000000029", "password", "Mob1le2026").statusCode());
        page = browser.get("/mobileUsers.do");
        assertTrue(page.contains("class=\"disableMobileUser\" userName=7000000029>Запретить"), page);
        assertTrue(page.contains("class=\"setNewPassword\" userName=7000000029>Сменить пароль"), page);

        assertEquals(200, browser.post("/changeMobileUserPassword.do", "id", "7000000029", "password", "N3wPass2026")
                .statusCode());
        assertEquals(200, browser.post("/delMobileUser.do", "id", "7000000029").statusCode());
        Browser fresh = new Browser();
        fresh.login("demo", "Demo2026");
        page = fresh.get("/mobileUsers.do");
        assertTrue(page.contains("class=\"enableMobileUser\" userName=7000000029>Разрешить"), page);
    }

    /**
     * A card can be allowed only with a password and only by its own client. An empty password
     * gets 500 and leaves the card off. Another client's card gets 400 with No such card. demo
     * cannot change or remove the user that vektor made for card 7000000706.
     */
    @Test
    void onlyCardsOfTheClientAndOnlyWithAPassword() throws Exception {
        Browser demo = new Browser();
        demo.login("demo", "Demo2026");
        // the page gives its script the message for a missing password; the server refuses to store none
        assertTrue(demo.get("/mobileUsers.do").contains("Необходимо задать пароль"));
        assertEquals(500, demo.post("/addMobileUser.do", "id", "7000000011", "password", "").statusCode());
        assertTrue(demo.get("/mobileUsers.do").contains("class=\"enableMobileUser\" userName=7000000011>"));
        // a card of client 4
        HttpResponse<String> refused = demo.post("/addMobileUser.do", "id", "7100000019", "password", "Abc12345");
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("No such card"), refused.body());

        Browser vektor = new Browser();
        vektor.login("vektor", "Vektor2026");
        vektor.get("/mobileUsers.do");
        assertEquals(200, vektor.post("/addMobileUser.do", "id", "7000000706", "password", "Vekt0r2026").statusCode());
        assertEquals(400, demo.post("/changeMobileUserPassword.do", "id", "7000000706", "password", "Abc12345")
                .statusCode());
        assertEquals(400, demo.post("/delMobileUser.do", "id", "7000000706").statusCode());
        assertTrue(vektor.get("/mobileUsers.do").contains("class=\"disableMobileUser\" userName=7000000706>"));
    }

    /**
     * A new key works in the API at once and is not shown on the page afterwards, which then also
     * shows the contract. Reissuing gives a different key and makes the old one get 401. Deleting
     * makes the new key get 401 too and brings the generate button back.
     */
    @Test
    void apiKeyIsShownOnceReissuedAndDeleted() throws Exception {
        Browser browser = new Browser();
        browser.login("apikey", "Apikey2026");
        String page = browser.get("/api.do");
        assertTrue(page.contains("<td>Номер договора</td><td>отсутствует</td>"), page);
        assertTrue(page.contains("generateApiKey()"), page);

        String first = key(browser.post("/generateApiKey.do"));
        assertEquals(200, apiLastYear(first).statusCode());
        page = browser.get("/api.do");
        assertTrue(page.contains("<td>Номер договора</td><td>Д-701/2025</td>"), page);
        assertTrue(page.contains("<td>Дата договора</td><td>10.02.2025</td>"), page);
        assertTrue(page.contains("reuseApiKey()") && page.contains("deleteApiKey()"), page);
        assertTrue(!page.contains(first), "the key is shown only once");

        String second = key(browser.post("/reuseApiKey.do"));
        assertNotEquals(first, second);
        assertEquals(401, apiLastYear(first).statusCode());
        assertEquals(200, apiLastYear(second).statusCode());

        assertEquals(200, browser.post("/deleteApiKey.do").statusCode());
        assertEquals(401, apiLastYear(second).statusCode());
        assertTrue(browser.get("/api.do").contains("generateApiKey()"));
    }

    /**
     * vektor can open the API page, but each of the three key actions gets 403 with the
     * not-enough-rights message.
     */
    @Test
    void loginWithoutApiRightsIsRefused() throws Exception {
        Browser browser = new Browser();
        browser.login("vektor", "Vektor2026");
        browser.get("/api.do");
        for (String path : new String[] {"/generateApiKey.do", "/reuseApiKey.do", "/deleteApiKey.do"}) {
            HttpResponse<String> refused = browser.post(path);
            assertEquals(403, refused.statusCode(), path);
            assertTrue(refused.body().contains("Недостаточно прав для выполнения операции."), path + ": " + refused.body());
        }
    }

    @Test
    void publicApiReturnsTheClientsTransactionsAsXml() throws Exception {
        // 90 days of transactions read with DEMO_KEY, with no login at all.
        HttpResponse<String> response = api(DEMO_KEY, "XML", LocalDate.now().minusDays(90).toString(),
                LocalDate.now().toString());
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
        String xml = response.body();
        // client 1's transactions of the period (demo-cards.sql), without the hidden point of sale and the hidden type
        assertTrue(xml.split("<transaction>", -1).length - 1 >= 10, xml);
        // One transaction must have empty cardHolder and cardNumber elements.
        assertTrue(xml.contains("<amount>500.000</amount><cardHolder></cardHolder><cardNumber></cardNumber>"), xml);
        assertTrue(!xml.contains("<terminalNum>5003</terminalNum>") && !xml.contains("<typeNumber>5</typeNumber>"), xml);
        // amounts with 3 decimals, costs and prices with 2 (client 1's API settings)
        assertTrue(xml.contains("<amount>40.000</amount><cardHolder>Иванов Иван Иванович</cardHolder>"
                + "<cardNumber>7000000011</cardNumber><clientId>1</clientId><clientName>ООО \"Автопарк\"</clientName>"
                + "<costClient>2040.00</costClient>"), xml);
        assertTrue(xml.contains("<priceClient>51.00</priceClient><serviceName>АИ-92</serviceName>"
                + "<terminalNum>5001</terminalNum><typeNumber>1</typeNumber>"), xml);

        // The lowercase format is accepted, and a period without transactions ends in an empty,
        // self-closed transactions element.
        String empty = api(DEMO_KEY, "xml", "2020-01-01", "2020-01-31").body();
        assertTrue(empty.endsWith("<transactions/>"), empty);
    }

    @Test
    void badTokenDatesOrFormatAreRefused() throws Exception {
        // The first token has the same 32-letter shape as a key but is unknown, and gets 401. The
        // rest get 400 for a start after the end, month 13, a two-digit year, a missing day, a
        // non-digit month, JSON, and an empty format.
        assertEquals(401, api("NoSuchKeyNoSuchKeyNoSuchKeyNoSuc", "XML", "2026-01-01", "2026-01-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "XML", "2026-02-01", "2026-01-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "XML", "2026-13-01", "2026-12-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "XML", "26-01-01", "2026-12-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "XML", "2026-01", "2026-12-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "XML", "2026-0x-01", "2026-12-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "JSON", "2026-01-01", "2026-01-31").statusCode());
        assertEquals(400, api(DEMO_KEY, "", "2026-01-01", "2026-01-31").statusCode());
    }
}

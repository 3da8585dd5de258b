/*
 * Drives the SMS notice pages over HTTP as three kinds of login: a client that has not yet
 * consented, the demo client that manages fleet managers, holder phones and the notice types of
 * each, and a card-holder login that is refused. JSON bodies go through postJson. Each change is
 * checked by reloading the page through another loggedIn call, so the assertions read what the
 * server stored. The consent test logs in through a new Browser twice, the second time to show the
 * stored consent skipping the form.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** SMS notices: the client's consent, fleet managers, card holders' phones and the notice types of each. */
class NoticesTest extends WebAppTestBase {

    /** Posts a JSON body the way js/notices.js does. */
    private static HttpResponse<String> postJson(Browser browser, String path, String json) throws Exception {
        // The request builder is handed to browser.send unbuilt. BodyPublishers.ofString encodes
        // the body as UTF-8, which matches the charset named in the header, so the Cyrillic names
        // reach the server intact.
        return browser.send(browser.request(path).header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private static String checkbox(String id, boolean checked) {
        // Builds the tail of a checkbox tag as the pages render it, so a contains check tells a
        // ticked box from an unticked one with the same id. For example, checkbox("701", true)
        // gives value="701" checked/> and checkbox("701", false) gives value="701"/>.
        return "value=\"" + id + "\"" + (checked ? " checked" : "") + "/>";
    }

    @Test
    void unsubscribedClientConfirmsAndGetsTheHoldersPage() throws Exception {
        Browser browser = new Browser();
        browser.login("vektor", "Vektor2026");
        // The first GET shows the consent form, whose field is noticeSubscribe. Submitting true
        // answers with the holders page at once, and that page lists card 7000000706.
        String page = browser.get("/noticeSubscribe.do");
        assertTrue(page.contains("name=\"noticeSubscribe\""), page);
        page = browser.submit("/noticeSubscribe.do", "noticeSubscribe", "true");
        assertTrue(page.contains("SMS-оповещения держателей карт") && page.contains("7000000706"), page);
        // the property is stored: a new session goes straight to the holders page
        Browser again = new Browser();
        again.login("vektor", "Vektor2026");
        assertTrue(again.get("/noticeSubscribe.do").contains("SMS-оповещения держателей карт"));
    }

    @Test
    void fleetManagersAddedEditedDeletedAndTheirNoticeTypesChosen() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        String page = browser.get("/noticeManager.do");
        // Type 701 starts ticked in the seeded data. The check after the save finds it unticked,
        // so selectNotice replaces the whole set of types rather than adding to it.
        assertTrue(page.contains("<td>Смирнова Ольга</td>") && page.contains(checkbox("701", true)), page);

        // A body without an id creates a manager. The reply JSON carries the new id, and the regex
        // takes it for the lookup, the edit and the delete below.
        HttpResponse<String> added = postJson(browser, "/insFleetManager.do",
                "{\"nameManager\":\"Петров Павел\",\"phoneNumber\":\"+79035550011\"}");
        assertEquals(200, added.statusCode(), added.body());
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(added.body());
        assertTrue(id.find() && added.body().contains("\"nameManager\":\"Петров Павел\""), added.body());
        String got = browser.get("/getFleetManager.do?id=" + id.group(1));
        assertTrue(got.contains("\"phoneNumber\":\"+79035550011\""), got);

        // The same body with the id included edits that manager in place, and both the name and
        // the phone change.
        assertEquals(200, postJson(browser, "/insFleetManager.do", "{\"id\":" + id.group(1)
                + ",\"nameManager\":\"Петров Павел Ильич\",\"phoneNumber\":\"+79035550022\"}").statusCode());
        // The body is the full list of ticked types. The ?manager query picks which set is saved,
        // here only 702.
        assertEquals(200, postJson(browser, "/selectNotice.do?manager", "[\"702\"]").statusCode());
        page = loggedIn("demo", "Demo2026").get("/noticeManager.do");
        assertTrue(page.contains("<td>Петров Павел Ильич</td>") && page.contains("<td>+79035550022</td>"), page);
        assertTrue(page.contains(checkbox("701", false)) && page.contains(checkbox("702", true)), page);

        // The delete comes from a separate session that opens the manager page before posting. Its
        // body is the id as a JSON string, not an object.
        Browser other = loggedIn("demo", "Demo2026");
        other.get("/noticeManager.do");
        assertEquals(200, postJson(other, "/delFleetManager.do", "\"" + id.group(1) + "\"").statusCode());
        assertTrue(!loggedIn("demo", "Demo2026").get("/noticeManager.do").contains("Петров Павел"));
    }

    @Test
    void emptyNameOrBadPhoneGiveTheCodesErrors() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        browser.get("/noticeManager.do");
        // Both fields are wrong at once. The 400 body then holds one error object per field, each
        // with the CLIENT_ERR code, a message and the field name, and 89035550011 fails the phone
        // format check.
        HttpResponse<String> refused = postJson(browser, "/insFleetManager.do", "{\"nameManager\":\"\",\"phoneNumber\":\"89035550011\"}");
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("{\"code\":\"CLIENT_ERR\",\"message\":\"Не задано ФИО менеджера\",\"field\":\"nameManager\"}"),
                refused.body());
        assertTrue(refused.body().contains("\"message\":\"Неправильный формат телефона.") && refused.body().contains("\"field\":\"phoneNumber\""),
                refused.body());
        // A body that is not JSON at all is told apart from field errors by the PARSE_ERR code.
        refused = postJson(browser, "/insFleetManager.do", "not json");
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("\"code\":\"PARSE_ERR\""), refused.body());
    }

    @Test
    void holderPhonesSetAndRemovedAndTheirNoticeTypesChosen() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        String page = browser.get("/noticeHolder.do");
        assertTrue(page.contains("+79037654321") && page.contains(checkbox("711", true)), page);

        // The holder details come back as JSON with phoneNumber null. The save swaps only that
        // value in the fetched text, so every other field posts back exactly as it was received.
        String holder = browser.get("/getHolderDetails.do?cardNumber=7000000029");
        assertTrue(holder.contains("\"nameHolder\":\"Иванов Иван Иванович\"") && holder.contains("\"phoneNumber\":null"), holder);
        HttpResponse<String> saved = postJson(browser, "/savePhoneHolder.do",
                holder.replace("\"phoneNumber\":null", "\"phoneNumber\":\"+79260001122\""));
        assertEquals(200, saved.statusCode(), saved.body());
        // The phone 12345 fails with status 400 and the same format message the manager form
        // gives.
        HttpResponse<String> refused = postJson(browser, "/savePhoneHolder.do",
                "{\"cardNumber\":\"7000000029\",\"phoneNumber\":\"12345\"}");
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("Неправильный формат телефона."), refused.body());
        // The ?holder query saves the holder set, here types 711 and 712.
        assertEquals(200, postJson(browser, "/selectNotice.do?holder", "[\"711\",\"712\"]").statusCode());
        page = loggedIn("demo", "Demo2026").get("/noticeHolder.do");
        assertTrue(page.contains("+79260001122") && page.contains(checkbox("712", true)), page);

        // The phone is removed by card number, sent as a JSON string.
        assertEquals(200, postJson(browser, "/delHolderPhone.do", "\"7000000029\"").statusCode());
        assertTrue(!loggedIn("demo", "Demo2026").get("/noticeHolder.do").contains("+79260001122"));
        // a card of another client
        refused = postJson(browser, "/delHolderPhone.do", "\"7000000706\"");
        // The card belongs to the client of the consent test, so under demo the delete is refused
        // with 400 rather than ignored.
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("No such cardholder"), refused.body());
    }

    @Test
    void couponHoldersNoticeTypesChosen() throws Exception {
        Browser browser = loggedIn("demo", "Demo2026");
        String page = browser.get("/noticeHolderCoupons.do");
        // Both coupon notice types start unticked. After the save under ?holderCoupons both show
        // ticked on reload.
        assertTrue(page.contains(checkbox("721", false)) && page.contains(checkbox("722", false)), page);
        assertEquals(200, postJson(browser, "/selectNotice.do?holderCoupons", "[\"721\",\"722\"]").statusCode());
        page = loggedIn("demo", "Demo2026").get("/noticeHolderCoupons.do");
        assertTrue(page.contains("Выпуск электронного талона") && page.contains(checkbox("721", true))
                && page.contains(checkbox("722", true)), page);
    }

    @Test
    void cardHolderLoginHasNoAccessToNotices() throws Exception {
        Browser browser = new Browser();
        // The driver login is made through a new Browser, as in the consent test.
        browser.login("driver", "Driver2026");
        // the refusal is an error status, which the page scripts tell apart from a saved choice
        HttpResponse<String> refused = postJson(browser, "/selectNotice.do?holder", "[\"711\"]");
        assertEquals(403, refused.statusCode());
        assertTrue(refused.body().contains("Недостаточно прав для выполнения операции."), refused.body());
        // A plain page GET shows the same refusal text, so the check covers more than the JSON
        // endpoint.
        assertTrue(browser.get("/invoicing.do").contains("Недостаточно прав для выполнения операции."));
    }
}

/*
 * Runs end-to-end tests of the account pages by driving Browser sessions and checking the pages
 * and mails the application produces. A GreenMail SMTP server is started once before all tests and
 * stopped after them. mails() polls the messages it has received, so tests can read the recovery
 * links, temporary passwords and feedback copies. Tests that change a password each use a login
 * that no other test uses. The documents test writes two files into client 100's folder and
 * deletes them at the end.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Password recovery and change, subscription, help, version and information pages, accounts and online
 * limits, feedback and documents. Mail goes to the SMTP server the demo settings name (localhost:2525),
 * run here.
 */
class AccountsTest extends WebAppTestBase {

    /** Folder of the documents of client 100 (context parameter fileStorageDirectory + client id). */
    private static final File CLIENT_FILES = new File("/var/tmp/pws/files/100");

    /**
     * Shared by all tests. It is static because BeforeAll and AfterAll methods must be static
     * under JUnit's default per-method lifecycle.
     */
    private static GreenMail smtp;

    @BeforeAll
    static void startSmtp() {
        // Listens on port 2525 with a null bind address using the SMTP protocol. The application's
        // mail settings must point at this port, or no mail arrives here.
        smtp = new GreenMail(new ServerSetup(2525, null, "smtp"));
        smtp.start();
    }

    @AfterAll
    static void stopSmtp() {
        smtp.stop();
    }

    /** The mails to the address whose subject contains the text, waiting a little for them to arrive. */
    private static List<MimeMessage> mails(String to, String subject) throws Exception {
        // Polls every 200 ms for up to ten seconds, because a mail may arrive after the page has
        // already returned. It returns on the first pass that finds any match; on timeout it
        // returns an empty list, and the caller's assertions then fail.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Rebuilt on each pass, so a message found on an earlier pass is not counted twice.
            List<MimeMessage> found = new ArrayList<>();
            for (MimeMessage message : smtp.getReceivedMessages()) {
                // A message is added once for each TO address that matches. The address comparison
                // ignores case, which the recovery test relies on after typing the address in
                // upper case.
                for (Address address : message.getRecipients(Message.RecipientType.TO)) {
                    if (address.toString().equalsIgnoreCase(to) && message.getSubject().contains(subject)) {
                        found.add(message);
                    }
                }
            }
            if (!found.isEmpty() || System.currentTimeMillis() > deadline) {
                return found;
            }
            Thread.sleep(200);
        }
    }

    private static String text(MimeMessage message) throws Exception {
        // For a single-part text message getContent returns the text as a String, which toString
        // passes through unchanged.
        return message.getContent().toString();
    }

    @Test
    void recoveryMailsALinkPerLoginAndTheLinkMailsANewTemporaryPassword() throws Exception {
        Browser browser = new Browser();
        browser.get("/login.do");
        // Submits the recovery form with an empty token and clientURL and the e-mail address in
        // upper case. Exactly one mail must come back, listing every login tied to that address.
        String page = browser.submit("/restorePassword.do", "token", "", "login", "SEVER@mail.test", "clientURL", "");
        assertTrue(page.contains("Письмо с инструкцией по восстановлению доступа выслано на ваш адрес электронной почты."),
                page);
        List<MimeMessage> letters = mails("sever@mail.test", "Восстановление доступа");
        assertEquals(1, letters.size());
        Map<String, String> links = new LinkedHashMap<>();
        // Each matching line of the mail gives a login (group 1) and its recovery link (group 2).
        // Collecting them in a LinkedHashMap keeps mail order, so the assertion checks acct before
        // acctb.
        Matcher line = Pattern.compile("Логин (\\S+) \\(.*\\): (http://\\S+/restorePassword\\.do\\?token=\\w+)")
                .matcher(text(letters.get(0)));
        while (line.find()) {
            links.put(line.group(1), line.group(2));
        }
        assertEquals(List.of("acct", "acctb"), new ArrayList<>(links.keySet()), text(letters.get(0)));
        // Cuts the base URL off the link, so the Browser can request it as an application path.
        String path = links.get("acct").substring(base.length());

        page = browser.get(path);
        assertTrue(page.contains("Восстановление доступа для логина") && page.contains("acct"), page);
        // The token is everything after '=' in the path, and it is posted back to confirm the
        // recovery.
        page = browser.submit(path, "token", path.substring(path.indexOf('=') + 1));
        assertTrue(page.contains("Временный пароль отправлен на Ваш адрес электронной почты"), page);
        Matcher password = Pattern.compile("временный пароль: (\\S+)")
                .matcher(text(mails("sever@mail.test", "Новый пароль").get(0)));
        assertTrue(password.find());

        // Once used, the link is inactive. The mailed temporary password logs in straight to the
        // change-password page, and the account's first password is refused.
        assertTrue(browser.get(path).contains("Вы перешли по неактивной ссылке."));
        assertTrue(new Browser().login("acct", password.group(1)).contains("Смена временного пароля"));
        assertTrue(new Browser().login("acct", "Acct2026").contains("Неправильные логин/пароль."));
    }

    @Test
    void recoveryRefusalsGiveTheCodesMessages() throws Exception {
        Browser browser = new Browser();
        browser.get("/login.do");
        // Each key is typed into the login field and each value is the refusal text expected. The
        // cases are: an empty field, an unknown address, a login without e-mail, a blocked login
        // and a test client.
        Map<String, String> cases = new LinkedHashMap<>();
        cases.put("", "Введите логин или e-mail");
        cases.put("nobody@mail.test", "Пользователь с такими данными не найден.");
        cases.put("acctnomail", "Для пользователя не задан адрес электронной почты.");
        cases.put("acctoff", "Логин заблокирован.");
        cases.put("accttest", "Нельзя изменить пароль для тестового клиента.");
        for (Map.Entry<String, String> c : cases.entrySet()) {
            String page = browser.submit("/restorePassword.do", "token", "", "login", c.getKey(), "clientURL", "");
            assertTrue(page.contains(c.getValue()), c.getKey() + ": " + page);
        }
        // An unknown token gets the same inactive-link page as a token that has already been used.
        assertTrue(browser.get("/restorePassword.do?token=unknown").contains("Вы перешли по неактивной ссылке."));
    }

    @Test
    void changedPasswordLogsIn() throws Exception {
        Browser browser = new Browser();
        browser.login("acctpw", "Acct2026");
        // The form states a minimum length of 8, which the short-password case of the next test
        // falls below.
        assertTrue(browser.get("/changePassword.do").contains("Минимальная длина пароля: 8"));
        String page = browser.submit("/changePassword.do", "oldPassword", "Acct2026", "newPassword", "Sever2027",
                "newPasswordRetry", "Sever2027");
        // A successful change lands on the same page that a normal login shows. The next two
        // logins prove the new password works and the old one does not.
        assertTrue(page.contains("Новые АЗС в сети"), page);
        assertTrue(new Browser().login("acctpw", "Sever2027").contains("Новые АЗС в сети"));
        assertTrue(new Browser().login("acctpw", "Acct2026").contains("Неправильные логин/пароль."));
    }

    @Test
    void refusedPasswordChangesGiveTheCodesMessages() throws Exception {
        Browser browser = new Browser();
        browser.login("acctsub", "Acct2026");
        // Each row holds the old password, the new one, its repeat and the expected message. The
        // Cyrillic case shows that the message lists each rejected letter once in order of
        // appearance: the letters С, е, в, е, р become Севр.
        String[][] cases = {
            {"", "Sever2027", "Sever2027", "Обязательное поле"},
            {"Acct2026", "Sever2027", "Sever2028", "Новый пароль и повтор пароля не совпадают."},
            {"Wrong2026", "Sever2027", "Sever2027", "Старый пароль указан неверно."},
            {"Acct2026", "Sev2027", "Sev2027", "Слишком короткий пароль"},
            {"Acct2026", "sever2027", "sever2027", "Пароль должен содержать буквенные символы в верхнем регистре"},
            {"Acct2026", "Severnyi", "Severnyi", "Пароль должен содержать цифры"},
            {"Acct2026", "Север2027", "Север2027", "Пароль содержит недопустимые символы: Севр"},
        };
        for (String[] c : cases) {
            String page = browser.submit("/changePassword.do", "oldPassword", c[0], "newPassword", c[1],
                    "newPasswordRetry", c[2]);
            assertTrue(page.contains(c[3]), c[3] + ": " + page);
        }
        // None of the refused attempts changed anything, so the account still logs in with its
        // first password.
        assertTrue(new Browser().login("acctsub", "Acct2026").contains("Новые АЗС в сети"));
    }

    @Test
    void subscribeTogglesTheSubscription() throws Exception {
        Browser browser = new Browser();
        // Each post of subscribe=true flips the state. The first post unsubscribes, and a fresh
        // session sees that too; the second post restores the subscription, leaving the account as
        // the other tests expect it.
        assertFalse(browser.login("acctsub", "Acct2026").contains("не подписан"));
        assertTrue(browser.get("/subscribe.do").contains("Вы подписаны на сервис."));
        assertTrue(browser.submit("/subscribe.do", "subscribe", "true").contains("не подписан"));
        assertTrue(new Browser().login("acctsub", "Acct2026").contains("не подписан"));
        assertFalse(browser.submit("/subscribe.do", "subscribe", "true").contains("не подписан"));
    }

    @Test
    void helpListsTheTopicsOfTheClientsType() throws Exception {
        // A fuel-card client and a loyalty client each see only the help topics of their own
        // client type.
        Browser fuel = new Browser();
        fuel.login("demo", "Demo2026");
        String page = fuel.get("/help.do");
        assertTrue(page.contains("Пополнение карт") && page.contains("Блокировка карты"), page);
        assertFalse(page.contains("показывает баллы"));
        Browser loyalty = new Browser();
        loyalty.login("lnr", "Lnr2026");
        page = loyalty.get("/help.do");
        assertTrue(page.contains("показывает баллы"), page);
        assertFalse(page.contains("Пополнение карт"));
    }

    @Test
    void versionAndInformationPages() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        assertTrue(browser.get("/version.do").contains("версия 1.0"));
        assertTrue(browser.get("/newServices.do").contains("newServiceSMS.do"));
        assertTrue(browser.get("/newServiceCoupon.do").contains("Заказывайте электронные талоны"));
        assertTrue(browser.get("/newServiceLimits.do").contains("Устанавливайте суточные"));
        assertTrue(browser.get("/newServiceMobile.do").contains("в мобильном приложении"));
        assertTrue(browser.get("/newServiceSMS.do").contains("Получайте SMS"));
        assertTrue(browser.get("/empty.do").contains("exit.do"));
    }

    @Test
    void accountsShowBalancesBarriersAndOnlineLimits() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        // Whitespace is collapsed to single spaces, so the row patterns can match cells split
        // across lines. The pattern [.,] accepts either decimal separator, whichever the amounts
        // are formatted with.
        String page = browser.get("/accounts.do").replaceAll("\\s+", " ");
        assertTrue(Pattern.compile("<td>АИ-92</td> <td>10000[.,]00</td> <td>500[.,]00</td> <td>100[.,]00</td>"
                + " <td>3000[.,]00</td> <td>1000[.,]00</td> <td>0</td>").matcher(page).find(), page);
        assertTrue(Pattern.compile("<td>Рубли</td> <td>150000[.,]00</td>.*?<td>30</td>").matcher(page).find());
        assertTrue(Pattern.compile("<td>АИ-92 \\(л\\)</td> <td>600[.,]00</td> <td>20[.,]00</td>").matcher(page).find());
        assertTrue(Pattern.compile("<td>Суточный</td> <td>50000[.,]00</td> <td>1200[.,]00</td> <td>50</td> <td>1</td>")
                .matcher(page).find());
        // a client without an online-limits client has no limit tables
        Browser other = new Browser();
        other.login("acctsub", "Acct2026");
        assertFalse(other.get("/accounts.do").contains("Онлайн лимиты клиента"));
    }

    @Test
    void feedbackIsStoredAndMailedToTheManagerAndTheSender() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        String page = browser.get("/feedBack.do");
        assertTrue(page.contains("Вопрос") && page.contains("Жалоба"), page);
        assertFalse(page.contains("Неудачные попытки входа"));
        // Type id 101 appears in the manager's subject as the name of its feedback type.
        page = browser.submit("/feedBack.do", "clientName", "Иван Петров", "clientMail", "ivan.petrov@mail.test",
                "typeFeedbackMsgID", "101", "mailContent", "Прошу добавить выгрузку транзакций в Excel.");
        Matcher number = Pattern.compile("Сообщение успешно отправлено администратору. Сообщению присвоен №(\\d+)")
                .matcher(page);
        assertTrue(number.find(), page);
        String n = number.group(1);
        // The trailing space after the number keeps, for example, number 12 from matching the
        // subject of number 123. The manager's mail must carry the sender's address as Reply-To.
        MimeMessage toManager = mails("manager@fuelcard.test", "Обращение №" + n + " ").get(0);
        assertEquals("Обращение №" + n + " от пользователя Иван Петров (Предложение) login=demo clientId=1",
                toManager.getSubject());
        assertEquals("Прошу добавить выгрузку транзакций в Excel.", text(toManager));
        assertEquals("ivan.petrov@mail.test", toManager.getReplyTo()[0].toString());
        MimeMessage confirmation = mails("ivan.petrov@mail.test", "№" + n).get(0);
        assertEquals("Ваше обращение №" + n + " принято", confirmation.getSubject());
        assertTrue(text(confirmation).contains("Прошу добавить выгрузку транзакций в Excel."));
    }

    @Test
    void feedbackFormChecksItsFields() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        // A blank name, type and text and a malformed address each give their own message on one
        // page. The second post, with valid fields, shows that markup characters in the text are
        // refused.
        String page = browser.submit("/feedBack.do", "clientName", "", "clientMail", "ivan@", "typeFeedbackMsgID", "",
                "mailContent", "");
        assertTrue(page.contains("Введите ваше имя"), page);
        assertTrue(page.contains("Неправильный адрес электронной почты"));
        assertTrue(page.contains("Не выбран тип обращения"));
        assertTrue(page.contains("Введите текст обращения"));
        assertTrue(browser.submit("/feedBack.do", "clientName", "Иван", "clientMail", "ivan@mail.test",
                "typeFeedbackMsgID", "100", "mailContent", "<b>").contains("не может содержать символы"));
    }

    @Test
    void documentsAreListedNewestFirstAndComeAsAZip() throws Exception {
        // mkdirs creates the client folder if it is absent. The two files get modification times
        // 86,400,000 ms (one day) apart, so the listing order tests newest-first regardless of
        // which file was written first.
        CLIENT_FILES.mkdirs();
        File older = new File(CLIENT_FILES, "Акт сверки за ноябрь.txt");
        File newer = new File(CLIENT_FILES, "Счет на оплату.txt");
        Files.writeString(older.toPath(), "акт", StandardCharsets.UTF_8);
        Files.writeString(newer.toPath(), "Счёт на оплату №16", StandardCharsets.UTF_8);
        older.setLastModified(System.currentTimeMillis() - 86_400_000L);
        newer.setLastModified(System.currentTimeMillis());
        try {
            Browser browser = new Browser();
            browser.login("acctsub", "Acct2026");
            String page = browser.get("/downloadableFiles.do");
            assertTrue(page.indexOf("Счет на оплату.txt") >= 0 && page.indexOf("Счет на оплату.txt") < page.indexOf("Акт сверки за ноябрь.txt"),
                    page);
            // The download id is read from the listing's link rather than built by the test.
            Matcher link = Pattern.compile("id = \"([^\"]+)\">Счет на оплату.txt<").matcher(page);
            assertTrue(link.find());

            // Sent through the raw client with a byte-array handler, because the answer is a zip
            // archive, not a page.
            HttpResponse<byte[]> zip = browser.client.send(browser.request("/downloadableFiles.do?id=" + link.group(1))
                    .build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals("application/zip", zip.headers().firstValue("Content-Type").orElse("").split(";")[0]);
            // The archive must hold exactly one entry: the requested file under its own name, with
            // its UTF-8 content byte for byte.
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
                ZipEntry entry = in.getNextEntry();
                assertEquals("Счет на оплату.txt", entry.getName());
                assertArrayEquals("Счёт на оплату №16".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
                assertNull(in.getNextEntry());
            }
            // ISO-8859-1 maps each byte to one char, so this search checks the raw bytes for HTML
            // markup anywhere in the response. The unknown id that follows must give the error
            // page instead.
            assertFalse(new String(zip.body(), StandardCharsets.ISO_8859_1).contains("<html"));
            assertTrue(browser.get("/downloadableFiles.do?id=unknown").contains("Ошибка при загрузке документа"));
        } finally {
            older.delete();
            newer.delete();
        }
    }
}

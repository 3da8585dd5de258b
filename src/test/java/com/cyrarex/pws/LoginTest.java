/*
 * Checks the login page and what follows it, each test on its own account through Browser
 * sessions: sign-in with its refusals and lockout, the language cookie, the forced change of a
 * temporary password, logout, and the start page news. Some tests log in again from a new Browser
 * to check what the server stored.
 */
package com.cyrarex.pws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Logging in and out, the login page's language, the temporary password and the start page. */
class LoginTest extends WebAppTestBase {

    /**
     * The JSESSIONID held before login must differ from the one after it, so the session is
     * replaced when the user signs in.
     */
    @Test
    void logInGoesThroughANewSessionToTheStartPage() throws Exception {
        Browser browser = new Browser();
        browser.get("/login.do");
        String before = browser.cookie("JSESSIONID");
        String page = browser.login("demo", "Demo2026");
        assertTrue(page.contains("Новые АЗС в сети"), page);
        assertNotEquals(before, browser.cookie("JSESSIONID"));
    }

    /**
     * One Browser is reused, and each refused login leaves it logged out.
     */
    @Test
    void refusalsGiveTheCodesMessages() throws Exception {
        Browser browser = new Browser();
        assertTrue(browser.login("", "x").contains("Необходимо ввести логин."));
        assertTrue(browser.login("expired", "").contains("Необходимо ввести пароль."));
        assertTrue(browser.login("nobody", "Demo2026").contains("Неправильные логин/пароль."));
        // The expired login with a wrong password still gets the wrong-password message. The
        // expiry message appears only with the right password.
        assertTrue(browser.login("expired", "Wrong2026").contains("Неправильные логин/пароль."));
        assertTrue(browser.login("locked", "Locked2026").contains("Логин заблокирован до"));
        assertTrue(browser.login("expired", "Expire2026").contains("Срок действия подписки истек."));
        assertTrue(browser.login("blocked", "Block2026").contains("Извините, доступ к системе ограничен."));
        // a refused blocked client is not logged in: the start page asks for the login again
        assertTrue(browser.get("/main.do").contains("name=\"password\""));
    }

    /**
     * Four wrong passwords are refused as wrong, and the fifth locks the login. After that, even
     * the right password gets the lock message.
     */
    @Test
    void repeatedWrongPasswordsBlockTheLogin() throws Exception {
        Browser browser = new Browser();
        for (int i = 0; i < 4; i++) {
            assertTrue(browser.login("driver", "Wrong2026").contains("Неправильные логин/пароль."));
        }
        assertTrue(browser.login("driver", "Wrong2026").contains("Логин заблокирован до"));
        assertTrue(browser.login("driver", "Driver2026").contains("Логин заблокирован до"));
    }

    /**
     * oper setLang with langId 1 switches the page to English and stores langID=1 as a cookie. A
     * new Browser without that cookie still gets the Russian page.
     */
    @Test
    void languageChoiceSetsTheCookieAndTranslatesThePage() throws Exception {
        Browser browser = new Browser();
        String page = browser.submit("/login.do", "oper", "setLang", "langId", "1");
        assertTrue(page.contains("Log in to the client portal"), page);
        assertEquals("1", browser.cookie("langID"));
        assertTrue(new Browser().get("/login.do").contains("Вход в личный кабинет"));
    }

    /**
     * The temporary password leads to the change page with its policy. A mismatch, a short
     * password and an all-lowercase one are refused in turn, and a valid password opens the start
     * page. Fresh logins then show the new password works and the old one does not.
     */
    @Test
    void temporaryPasswordMustBeReplacedByOneThatMeetsThePolicy() throws Exception {
        Browser browser = new Browser();
        String page = browser.login("temp", "Temp2026");
        assertTrue(page.contains("Минимальная длина пароля: 8"), page);
        assertTrue(browser.submit("/changeTempPassword.do", "password", "Abcdefg1", "passwordConfirm", "Abcdefg2")
                .contains("Новый пароль и повтор пароля не совпадают."));
        assertTrue(browser.submit("/changeTempPassword.do", "password", "Abc1", "passwordConfirm", "Abc1")
                .contains("Слишком короткий пароль"));
        assertTrue(browser.submit("/changeTempPassword.do", "password", "abcdefg1", "passwordConfirm", "abcdefg1")
                .contains("Пароль должен содержать буквенные символы в верхнем регистре"));
        page = browser.submit("/changeTempPassword.do", "password", "Newpass2026", "passwordConfirm", "Newpass2026");
        assertTrue(page.contains("Новые АЗС в сети"), page);
        assertTrue(new Browser().login("temp", "Newpass2026").contains("Новые АЗС в сети"));
        assertTrue(new Browser().login("temp", "Temp2026").contains("Неправильные логин/пароль."));
    }

    @Test
    void logOutEndsTheSession() throws Exception {
        Browser browser = new Browser();
        browser.login("demo", "Demo2026");
        assertTrue(browser.get("/exit.do").contains("Вход в личный кабинет"));
        assertTrue(browser.get("/main.do").contains("Вход в личный кабинет"));
    }

    /**
     * newsId posted to main.do opens one news item. submitTo is called with the news page and
     * /main.do, and item 1's text must come back.
     */
    @Test
    void startPageListsTheNewsAndOpensOne() throws Exception {
        Browser browser = new Browser();
        String page = browser.login("demo", "Demo2026");
        assertTrue(page.contains("Изменение договора") && page.contains("Новые АЗС в сети"), page);
        page = browser.submit("/main.do", "newsId", "2");
        assertTrue(page.contains("вступают в силу новые условия договора"), page);
        assertTrue(browser.get("/news.do").contains("Изменение договора"));
        page = browser.submitTo("/news.do", "/main.do", "newsId", "1").body();
        assertTrue(page.contains("ещё на пяти АЗС"), page);
    }
}

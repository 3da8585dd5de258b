package com.cyrarex.pws;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the packaged webapp (target/pws) in Resin over the Oracle stand-in once per test run, the way the
 * README's start command does, and acts on it over HTTP as a browser would.
 */
public abstract class WebAppTestBase {

    protected static String base;

    private static Process resin;

    @BeforeAll
    static void startResin() throws Exception {
        // @BeforeAll runs for each test class; keeping the process in a static field makes every
        // later class in the same JVM reuse the one server.
        if (resin != null) {
            return;
        }
        int port;
        // Port 0 lets the system pick a free port, and the socket is closed again so that Resin
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        base = "http://localhost:" + port;
        // Resin keeps its own files in the folder it starts in: the build folder
        File target = new File(System.getProperty("buildDir", "target")).getAbsoluteFile();
        // The launcher is run as a single source file by the java command. The classpath wildcard
        // is expanded by java itself, as no shell is involved.
        resin = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-cp", target + "/resin/*",
                new File("stubs/resin/Launcher.java").getAbsolutePath(), String.valueOf(port), target + "/pws")
                .directory(target).redirectErrorStream(true).redirectOutput(new File(target, "resin-it.log")).start();
        // This stops Resin when the test JVM exits; nothing else ends it.
        Runtime.getRuntime().addShutdownHook(new Thread(resin::destroy));
        Browser browser = new Browser();
        // The loop polls /login.do every 500 ms for up to 180 s. Any status but 200 keeps it
        // waiting, and a Resin process that has exited fails at once rather than at the deadline.
        long deadline = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                if (browser.client.send(browser.request("/login.do").build(), HttpResponse.BodyHandlers.discarding())
                        .statusCode() == 200) {
                    return;
                }
            } catch (java.io.IOException e) {
                // not listening yet
            }
            if (System.currentTimeMillis() > deadline || !resin.isAlive()) {
                throw new IllegalStateException("Resin did not start, see " + target + "/resin-it.log");
            }
            Thread.sleep(500);
        }
    }

    private static final Pattern TOKEN = Pattern.compile(
            "name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]+)\"");

    /** The Struts token of a page's form ("" when it has none): a post carrying it is a post-back. */
    protected static String token(String page) {
        Matcher token = TOKEN.matcher(page);
        return token.find() ? token.group(1) : "";
    }

    /** A new browser logged in as the given login. */
    protected static Browser loggedIn(String login, String password) throws Exception {
        Browser browser = new Browser();
        browser.login(login, password);
        return browser;
    }

    /** How often a text stands in a page. */
    protected static int count(String page, String text) {
        // The -1 limit keeps trailing empty strings, so a match at the very end counts: "abab"
        // split on "b" gives a, a and an empty string, which is 2. Pattern.quote makes the text
        // literal.
        return page.split(Pattern.quote(text), -1).length - 1;
    }

    /** Name/value pairs of several lists as one list. */
    protected static String[] join(String[]... parts) {
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
    }

    /** Name/value pairs as a urlencoded form body. */
    protected static String form(String... pairs) {
        StringJoiner body = new StringJoiner("&");
        // Pairs must come in name, value order with an even count; an odd last name throws.
        for (int i = 0; i < pairs.length; i += 2) {
            // Both sides are UTF-8 encoded, so Cyrillic values become percent-encoded bytes and
            // spaces become '+'.
            body.add(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return body.toString();
    }

    /** One user agent: its own cookies, redirects followed. */
    protected static class Browser {
        final CookieManager cookies = new CookieManager();

        /**
         * One cookie manager per browser keeps its session apart from other browsers'.
         */
        final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
                .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(10)).build();

        HttpRequest.Builder request(String path) {
            return HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(60));
        }

        public HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }

        public String get(String path) throws Exception {
            return send(request(path)).body();
        }

        /** Posts name/value pairs as a form. */
        public HttpResponse<String> post(String path, String... pairs) throws Exception {
            return send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form(pairs))));
        }

        /**
         * Opens a page and posts its form, with the given fields and the page's Struts token (a post
         * without it is taken as a first visit), to the form's action.
         */
        public HttpResponse<String> submitTo(String page, String action, String... pairs) throws Exception {
            String[] all = Arrays.copyOf(pairs, pairs.length + 2);
            all[pairs.length] = "org.apache.struts.taglib.html.TOKEN";
            // The page is fetched right before the post so that the token is the session's current
            // one.
            all[pairs.length + 1] = token(get(page));
            return post(action, all);
        }

        /** Opens a page and posts its form back to it; returns the page that follows. */
        public String submit(String path, String... pairs) throws Exception {
            return submitTo(path, path, pairs).body();
        }

        /** Logs in through the login page; returns the page that follows. */
        public String login(String login, String password) throws Exception {
            return submit("/login.do", "oper", "login", "login", login, "password", password);
        }

        public String cookie(String name) {
            return cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals(name))
                    .map(c -> c.getValue()).findFirst().orElse(null);
        }
    }
}

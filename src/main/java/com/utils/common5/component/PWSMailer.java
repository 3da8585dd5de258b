/*
 * Wraps a JavaMail session. initSMTP builds the session from the host, the port and the flag
 * strings, and sendMessage builds a UTF-8 message on that session and sends it with
 * Transport.send. The session field is the only state the two share, and calling initSMTP again
 * replaces it for all later messages.
 */
package com.utils.common5.component;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through SMTP. initSMTP must be called before sendMessage.
 */
public class PWSMailer {

    private static final String FLAG_ON = "1";
    private static final String CHARSET = "UTF-8";

    private Session session;

    public PWSMailer() {
    }

    /**
     * The SSL and authentication flags are "1" for on; the user and password are used only with
     * authentication on.
     */
    public void initSMTP(String server, String port, String useSSL, String useAuth, final String user,
                         final String password) {
        Properties props = new Properties();
        props.put("mail.smtp.host", server);
        props.put("mail.smtp.port", port);
        // Any value other than "1", null included, leaves SSL off; the auth flag below works the
        // same way.
        if (FLAG_ON.equals(useSSL)) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        // Stays null when auth is off, so the session is created without credentials.
        Authenticator authenticator = null;
        if (FLAG_ON.equals(useAuth)) {
            props.put("mail.smtp.auth", "true");
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
        }
        // getInstance creates a new session on each call, so settings from an earlier initSMTP do
        // not carry over.
        session = Session.getInstance(props, authenticator);
    }

    /**
     * Sends one message; replyTo may be null, and then no reply-to header is set.
     */
    public void sendMessage(String to, String from, String fromName, String replyTo, String subject, String text)
            throws MessagingException, UnsupportedEncodingException {
        MimeMessage message = new MimeMessage(session);
        // The sender display name is encoded in UTF-8; this is the step that can throw
        // UnsupportedEncodingException.
        message.setFrom(new InternetAddress(from, fromName, CHARSET));
        // parse accepts a comma-separated list, so one string can name several recipients.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        if (replyTo != null) {
            message.setReplyTo(InternetAddress.parse(replyTo));
        }
        message.setSubject(subject, CHARSET);
        // Sets a text/plain body in UTF-8, so non-ASCII text survives.
        message.setText(text, CHARSET);
        message.setSentDate(new Date());
        Transport.send(message);
    }
}

/*
 * Runs a two-step password recovery for users who cannot sign in. When the page is shown without a
 * token, the user enters a login or e-mail: getEmailForLogin checks the matching logins,
 * buildMessageStr stores one token per login through ins_token, and processSendConfirmMessage
 * mails the links. When a link's token comes back, checkToken resolves it to a LoginData. The
 * handler then saves a new password, mails it to the user, and only then deactivates the token.
 * Each database step takes the shared current connection, turns auto-commit off, and commits or
 * rolls back on its own.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.PWSLogins;
import com.cyrarex.pws.blogic.SettingsMailPR;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.auth.NotLoggedException;
import com.utils.common5.component.PWSMailer;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;
import com.utils.common5.dbms.RepositoryException;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class restorePasswordAction extends TemplateAction {

    /**
     * One shared generator supplies every character and every case choice in
     * generatePassword(int).
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception {

        // When the user's settings turn recovery off, both the request form and the token link are
        // skipped and the user goes to the login forward.
        if (!this.getUser(req).isUsePasswordRecovery()) {
            return mapping.findForward("login");
        }
        String token = "";
        if (req.getParameter("token") != null) {
            token = req.getParameter("token").toString();
        }
        // A non-empty token means the user followed an e-mailed link, so the page switches to
        // "token" mode; otherwise it shows the "restore" request form.
        if (!token.isEmpty()) {
            req.setAttribute("action", "token");
            LoginData loginData = checkToken(token);
            if (loginData == null) {
                req.setAttribute("errorMessage", this.getUser(req).getTransText("Вы перешли по неактивной ссылке."));
                req.setAttribute("showButton", "false");
                // This return comes before showButton is set to "true", so the button stays hidden
                // for an inactive link.
                return mapping.getInputForward();
            } else {
                req.setAttribute("infoMessage", this.getUser(req).getTransText("Восстановление доступа для логина") + " " + '"' + loginData.getLogin() + '"');
                req.setAttribute("token", token);
            }
        } else {
            req.setAttribute("action", "restore");
        }
        req.setAttribute("showButton", "true");
        return mapping.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        SettingsMailPR settingsMail = this.getUser(req).getSettingsMailPR();

        DynaActionForm form = (DynaActionForm) actionForm;
        // On a submit, a non-empty token parameter selects the second step; an empty one falls
        // through to the login or e-mail request below.
        String token = req.getParameter("token").toString();
        if (!token.isEmpty()) {
            LoginData loginData = checkToken(token);
            if (loginData != null) {
                String newPassword = "";
                // A login id of -1 skips both the change and the mail, and ends at the
                // internal-failure message.
                if (loginData.getLoginID() != -1) {
                    // With advanced password security on, the database builds the password;
                    // otherwise it is a random string whose length comes from the mail settings.
                    if (this.getUser(req).isAdvPassSecurEnable()) newPassword = generatePassword();
                        else newPassword = generatePassword(settingsMail.getPswCounrChars());                        
                    // The order matters: the token is reset only after the mail has gone out. If
                    // sending fails, the new password is already committed but the token stays
                    // active, so the same link still works.
                    if (processPasswordChange(loginData.getLoginID(), newPassword)) {
                        if (processSendMessage(newPassword, loginData, settingsMail)) {
                            processResetToken(token);
                            req.setAttribute("successMessage", this.getUser(req).getTransText("Временный пароль отправлен на Ваш адрес электронной почты"));
                            return mapping.getInputForward();
                        }
                    }
                }
                req.setAttribute("errorMessage", this.getUser(req).getTransText("В процессе восстановления доступа произошёл внутренний сбой. Обратитесь к администратору."));
            } else {
                req.setAttribute("errorMessage", this.getUser(req).getTransText("Вы перешли по неактивной ссылке."));
            }
            return mapping.getInputForward();
        }
        // The entered value is trimmed and passed to PWSLogins.getLogins, which may return several
        // logins, for example several that share one e-mail address.
        String Login = form.get("login").toString().trim();
        if (Login.isEmpty()) {
            req.setAttribute("errorMessage", this.getUser(req).getTransText("Введите логин или e-mail"));
            return mapping.getInputForward();
        }
        List<PWSLogins> logins = PWSLogins.getLogins(Login);
        int errorCode = getEmailForLogin(logins);

        if (errorCode == 0) {
            if (processSendConfirmMessage(logins, resolveClientURL(req, form.getString("clientURL")), settingsMail)) {
                req.setAttribute("successMessage", this.getUser(req).getTransText("Письмо с инструкцией по восстановлению доступа выслано на ваш адрес электронной почты."));

            } else {
                req.setAttribute("errorMessage", this.getUser(req).getTransText("Неизвестная ошибка. Обратитесь к администратору."));
            }
        } else {
            // Maps the codes from getEmailForLogin: 1 no login found, 2 no e-mail address, 3 login
            // inactive, 4 lookup exception, 5 only test clients.
            switch (errorCode) {
                case 1:
                    req.setAttribute("errorMessage", this.getUser(req).getTransText("Пользователь с такими данными не найден."));
                    break;
                case 2:
                    req.setAttribute("errorMessage", this.getUser(req).getTransText("Для пользователя не задан адрес электронной почты."));
                    break;
                case 3:
                    req.setAttribute("errorMessage", this.getUser(req).getTransText("Логин заблокирован."));
                    break;
                case 4:
                    req.setAttribute("errorMessage", this.getUser(req).getTransText("Неизвестная ошибка. Обратитесь к администратору."));
                    break;
                case 5:
                    req.setAttribute("errorMessage", this.getUser(req).getTransText("Нельзя изменить пароль для тестового клиента."));
                    break;
            }
        }
        // After any request-form submit, success or error, the button is hidden so the same form
        // is not sent again.
        req.setAttribute("showButton", "false");
        return mapping.getInputForward();
    }

    private String resolveClientURL(HttpServletRequest req, String clientURL) {
        if (clientURL != null) {
            try {
                URI uri = new URI(clientURL.trim());
                String scheme = uri.getScheme();
                if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                        && uri.getHost() != null && uri.getHost().equalsIgnoreCase(req.getServerName())) {
                    return clientURL;
                }
            } catch (URISyntaxException E) {
                log.debug("Invalid client URL: " + E.getMessage());
            }
        }
        return req.getRequestURL().toString();
    }

    /**
     * Builds count characters, each picked uniformly from the allowed set and lowercased on a coin
     * flip, so "A" and "a" are equally likely. A count of zero or less gives an empty string.
     */
    private String generatePassword(int count) {
        String AllowedChars = "ABCDEFJHIJKLMNOPQRSTUVWXYZ1234567890";
        int rnd;
        double rndCase;
        StringBuilder newPsw = new StringBuilder();
        char pswChr;
        
        for (int i = 1; i <= count; i++) {
            rnd = RANDOM.nextInt(AllowedChars.length());
            rndCase = RANDOM.nextInt(2);
            pswChr = AllowedChars.charAt(rnd);
            if (rndCase == 0) {
                pswChr = Character.toLowerCase(pswChr);
            }
            newPsw.append(pswChr);
        }
        return newPsw.toString();
    }

    private String generatePassword() throws SQLException {
        return DBMSUtilities.generateNewPassword();
    }

    /**
     * Calls the repository's "changePassword" statement with the login id, the plain new password
     * and the constant 1. Any failure is rolled back and reported as false. Only an exception from
     * the rollback itself propagates.
     */
    private boolean processPasswordChange(int loginID, String newPassword) throws SQLException {
        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            Query qry = PWSUtilities.getQueryRepository().getQuery("changePassword");
            PreparedStatement pst = con.prepareCall(qry.getText(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pst.setInt(1, loginID);
            pst.setString(2, newPassword);
            pst.setInt(3, 1);
            pst.execute();
            con.commit();
        } catch (Exception E) {
            con.rollback();
            log.error("Change password error:" + E.toString());
            return false;
        }
        return true;
    }

    /**
     * Mails the new password. The client template is filled by String.format with the login, the
     * password and the owner's text as its three arguments. The sender name is the mailer name,
     * followed by the organization in parentheses when one is set. SMTP or send errors are logged
     * and turned into false.
     */
    private boolean processSendMessage(String newPassword, LoginData loginData, SettingsMailPR settingsMail) throws RepositoryException {
        String smtpServer = settingsMail.getSmtpServer();
        String emailMailer = settingsMail.getEmailMailer();
        String mailerName = settingsMail.getMailerName();
        String smtpPort = settingsMail.getSmtpPort();
        String smtpAuth = settingsMail.getSmtpUseAuth();
        String smtpAuthSSL = settingsMail.getSmtpUseSSL();
        String smtpUser = settingsMail.getSmtpUser();
        String smtpPass = settingsMail.getSmtpPass();
        String subjectClient = settingsMail.getSubjectClient();
        String textMsgClient = settingsMail.getTextMsgClient();
        String From = "";
        if (settingsMail.getSenderOrganization().isEmpty()) From = mailerName;
        else From = mailerName+" ("+settingsMail.getSenderOrganization()+")";

        PWSMailer mailer = new PWSMailer();
        textMsgClient = String.format(textMsgClient, loginData.getLogin(), newPassword, PWSUser.getUTFText(loginData.getLoginOwner(), 0));

        try {
            mailer.initSMTP(smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser, smtpPass);
            String initParams = String.format("smtpServer %s, smtpPort %s, smtpAuthSSL %s, smtpAuth %s, smtpUser %s", smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser);
            log.debug(initParams);            
            log.info("mailer.initSMTP... : OK");
            // The reply-to address is the mailer's own address, the same as the from address.
            mailer.sendMessage(loginData.getEMail(), emailMailer, From, emailMailer, subjectClient, textMsgClient);
            log.info("mailer.sendMessage(emailClient... : " + loginData.getEMail() + " OK");
            return true;
        } catch (Exception E) {
            log.error("to =" + loginData.getEMail() + " from = " + emailMailer + " fromName = " + mailerName + "Error: " + E.getMessage());
            log.trace(E);
        }
        return false;
    }

    // The part of the template between "<<<" and ">>>" is repeated once per login, each with its own token link.
    private String buildMessageStr(List<PWSLogins> logins, String msgTemplate, String URL) throws SQLException, RepositoryException {

        String beginIteration = "<<<";
        String endIteration = ">>>";
        StringBuilder SB = new StringBuilder();
        if (msgTemplate.indexOf(beginIteration) != -1) {
            SB.append(msgTemplate.substring(0, msgTemplate.indexOf(beginIteration) - 1));
            String IterationBlock = msgTemplate.substring(msgTemplate.indexOf(beginIteration) + beginIteration.length(), msgTemplate.indexOf(endIteration));
            String token;
            for (int i = 0; i < logins.size(); i++) {
                token = ins_token(logins.get(i).getId(), logins.get(i).getEMail());
                SB.append(String.format(IterationBlock, logins.get(i).getLogin(), "", 
                        PWSUser.getUTFText(logins.get(i).getHolder(), 0), URL + "?token=" + token));
            }
            SB.append(msgTemplate.substring(msgTemplate.indexOf(endIteration) + endIteration.length() + 1, msgTemplate.length()));
        } else {
            SB.append(msgTemplate);
        }
        return SB.toString();
    }

    /**
     * Sends one message to the first login's e-mail, carrying the links for every login in the
     * list. Callers must pass a non-empty list. The tokens are created while building the body,
     * before SMTP is initialised, so they stay stored even when sending fails.
     */
    private boolean processSendConfirmMessage(List<PWSLogins> logins, String URL, SettingsMailPR settingsMail) throws SQLException, RepositoryException {

        String smtpServer = settingsMail.getSmtpServer();
        String emailMailer = settingsMail.getEmailMailer();
        String mailerName = settingsMail.getMailerName();
        String smtpPort = settingsMail.getSmtpPort();
        String smtpAuth = settingsMail.getSmtpUseAuth();
        String smtpAuthSSL = settingsMail.getSmtpUseSSL();
        String smtpUser = settingsMail.getSmtpUser();
        String smtpPass = settingsMail.getSmtpPass();
        String subjectClient = settingsMail.getSubjectConfirmMsg();
        String textMsgClient = settingsMail.getTextConfirmMsg();
        String From = "";
        if (settingsMail.getSenderOrganization().isEmpty()) From = mailerName;
        else From = mailerName+" ("+settingsMail.getSenderOrganization()+")";

        PWSMailer mailer = new PWSMailer();
        String MessageBody = buildMessageStr(logins, textMsgClient, URL);

        try {
            mailer.initSMTP(smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser, smtpPass);
            String initParams = String.format("smtpServer %s, smtpPort %s, smtpAuthSSL %s, smtpAuth %s, smtpUser %s", smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser);
            log.debug(initParams);
            log.info("mailer.initSMTP... : OK");
            String sendParams = String.format("to %s, from %s, fromName %s, ReplyTo %s, subject %s", logins.get(0).getEMail(), emailMailer, From, mailerName, subjectClient);
            log.debug(sendParams);
            mailer.sendMessage(logins.get(0).getEMail(), emailMailer, From, emailMailer, subjectClient, MessageBody);
            log.info("mailer.sendMessage(emailClient... : " + logins.get(0).getEMail() + " OK");
            return true;
        } catch (Exception E) {
            log.error("to =" + logins.get(0).getEMail() + " from = " + emailMailer + " fromName = " + mailerName + "Error: " + E.getMessage());
            log.trace(E);
        }
        return false;
    }

    /**
     * Holds one active token's row as read by checkToken: login id, login name, owner text and
     * e-mail.
     */
    private class LoginData {

        private int loginID;
        private String login;
        private String loginOwner;
        private String EMail;

        public String getEMail() {
            return EMail;
        }

        public void setEMail(String EMail) {
            this.EMail = EMail;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public int getLoginID() {
            return loginID;
        }

        public void setLoginID(int loginID) {
            this.loginID = loginID;
        }

        public String getLoginOwner() {
            return loginOwner;
        }

        public void setLoginOwner(String loginOwner) {
            this.loginOwner = loginOwner;
        }
    }

    /**
     * Stores a recovery token through the "ins_pr_token" call and reads the generated value from
     * the third, VARCHAR output parameter. On failure it rolls back and returns "", which yields a
     * link with an empty token; loadPage treats that link as the plain request form.
     */
    private String ins_token(String LoginID, String EMail) throws SQLException {
        CallableStatement stat = null;
        String result;

        Query qry;
        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            qry = PWSUtilities.getQueryRepository().getQuery("ins_pr_token");
            stat = con.prepareCall(qry.getQueryText(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stat.setObject(1, LoginID);
            stat.setObject(2, EMail);
            stat.registerOutParameter(3, Types.VARCHAR);
            stat.execute();
            result = stat.getString(3);
            con.commit();
        } catch (Exception E) {
            log.error(E.toString());
            con.rollback();
            return "";
        }
        return result;
    }

    /**
     * Counts the logins whose isTest flag is 0; any other value counts as a test client.
     */
    private int getNotTestClientsCount(List<PWSLogins> logins) {
        int counter = 0;
        for (int i = 0; i < logins.size(); i++) {
            if (logins.get(i).getIsTest() == 0) counter++;
        }
        return counter;
    }

    /**
     * Returns 0 when recovery may proceed. A single login is checked in order for test (5),
     * inactive (3) and missing or blank e-mail (2); if it passes, its non-test count of one gives
     * 0. For several logins only the non-test count is checked: at least one gives 0, none gives
     * 5. An empty list gives 1, and any exception gives 4.
     */
    private int getEmailForLogin(List<PWSLogins> logins) throws Exception {
        
        try {
            if (logins.isEmpty()) {
                return 1;
            } else if (logins.size() == 1) {
                if (logins.get(0).getIsTest() == 1) {
                    return 5;
                }else if (logins.get(0).getIsActive() == 0) {
                    return 3;
                } else if (logins.get(0).getEMail() == null || logins.get(0).getEMail().trim().isEmpty()) {
                    return 2;
                }
            }
            if (getNotTestClientsCount(logins) != 0) return 0;
            return 5;                        
        } catch (Exception E) {
            log.error("Password recovery error:" + E.toString());
            log.trace(E);
            return 4;
        }
    }

    /**
     * Runs "check_token" read-only, with no transaction. It returns data only when a row exists
     * and its active column equals 1. A missing row, an inactive token or any exception all give
     * null, which callers show as an inactive link.
     */
    private LoginData checkToken(String token) {
        LoginData result = null;
        Query qry;
        PreparedStatement stat = null;
        ResultSet rs;
        Connection con = DBMSUtilities.currentConnection();
        try {
            qry = PWSUtilities.getQueryRepository().getQuery("check_token");
            stat = con.prepareStatement(qry.getQueryText(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stat.setString(1, token);
            rs = stat.executeQuery();
            if (rs.next()) {
                if (rs.getInt("active") == 1) {
                    result = new LoginData();
                    result.setLoginID(rs.getInt("login_id"));
                    result.setLogin(rs.getString("login"));
                    result.setLoginOwner(rs.getString("owner"));
                    result.setEMail(rs.getString("email"));
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception E) {
            log.error(E.toString());
            return null;
        }
        return result;
    }

    /**
     * Deactivates the token through "reset_pr_token". Failures are only logged and rolled back, so
     * the caller still reports success.
     */
    private void processResetToken(String token) throws SQLException {
        CallableStatement stat = null;
        Query qry;
        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            qry = PWSUtilities.getQueryRepository().getQuery("reset_pr_token");
            stat = con.prepareCall(qry.getQueryText(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stat.setObject(1, token);
            stat.execute();
            con.commit();
        } catch (Exception E) {
            log.error(E.toString());
            con.rollback();
        }
    }

    @Override
    protected void checkAuthentication(HttpServletRequest req) throws NotLoggedException, InsuffientRightsException {
        if (req.getUserPrincipal() == null) {
            throw new NotLoggedException();
        }
    }
}

/*
 * Loads the mail settings for the feedback feature, all of it inside the constructor. It reads
 * every name and value row of pws_config into a map, copies the USE_FEEDBACK and FB_* entries into
 * fields, and loads the client's manager address only when FB_SEND_TO_MANAGER is "1". It then
 * reads subject and body templates for the user's language from a procedure that returns a cursor.
 * The getters later expose the results; setters change only the in-memory values.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SettingsMail {

    //параметры для отправки почты
    private Log log = LogFactory.getLog(getClass());

    private PWSUser user;
    /**
     * Holds every param_name to param_val pair of pws_config; when a name repeats, the last row
     * read wins.
     */
    private Map<String, String> settings;

    /**
     * True only when USE_FEEDBACK is exactly "1"; a missing key or any other value gives false.
     */
    private Boolean useFeedback; //флаг отправки письма
    private String smtpServer;
    private String emailAdmin;
    private String emailMailer;
    private String mailerName;
    private String smtpPort;
    private String smtpUseAuth;
    private String smtpUseSSL;
    private String smtpUser;
    private String smtpPass;

    /**
     * This and textMsgClient are filled only by readTemplates and have no setters.
     */
    private String subjectClient; //тема
    private String textMsgClient; //текст
    private String emailManager;
    private Boolean sendToManager;

    /**
     * SQLException from loading is logged and swallowed, so the object can be left partly filled,
     * e.g. useFeedback still null if the pws_config query failed. Other exceptions, such as a
     * NumberFormatException from the language id, propagate to the caller.
     */
    public SettingsMail(PWSUser user) {
        this.user = user;
        settings = new HashMap<String, String>();
        try {
            initParams();
        } catch (SQLException e) {
            log.error("Failed to initialize the settings: " + e.getMessage());
        }
    }

    public Boolean getSendToManager() {
        return sendToManager;
    }

    public void setSendToManager(Boolean sendToManager) {
        this.sendToManager = sendToManager;
    }

    public Boolean getUseFeedback() {
        return useFeedback;
    }

    public void setUseFeedback(Boolean useFeedback) {
        this.useFeedback = useFeedback;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public String getEmailAdmin() {
        return emailAdmin;
    }

    public void setEmailAdmin(String emailAdmin) {
        this.emailAdmin = emailAdmin;
    }

    public String getEmailMailer() {
        return emailMailer;
    }

    public void setEmailMailer(String emailMailer) {
        this.emailMailer = emailMailer;
    }

    public String getMailerName() {
        return mailerName;
    }

    public void setMailerName(String mailerName) {
        this.mailerName = mailerName;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSmtpUseAuth() {
        return smtpUseAuth;
    }

    public void setSmtpUseAuth(String smtpUseAuth) {
        this.smtpUseAuth = smtpUseAuth;
    }

    public String getSmtpUseSSL() {
        return smtpUseSSL;
    }

    public void setSmtpUseSSL(String smtpUseSSL) {
        this.smtpUseSSL = smtpUseSSL;
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public void setSmtpUser(String smtpUser) {
        this.smtpUser = smtpUser;
    }

    public String getSmtpPass() {
        return smtpPass;
    }

    public void setSmtpPass(String smtpPass) {
        this.smtpPass = smtpPass;
    }

    public String getSubjectClient() {
        return subjectClient;
    }

    public String getTextMsgClient() {
        return textMsgClient;
    }

    public String getEmailManager() {
        return emailManager;
    }

    public void setEmailManager(String emailManager) {
        this.emailManager = emailManager;
    }

    private void loadEmailManager() throws SQLException {
        PreparedStatement prepStat = null;
        ResultSet rs = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            Query qrConfigs = PWSUtilities.getQueryRepository().getQuery("get_manager_email");
            prepStat = con.prepareStatement(qrConfigs.getQueryText());
            prepStat.setString(1, user.getClientId());
            rs = prepStat.executeQuery();
            // Only the first row is read; with no row the address stays null.
            if (rs.next())
                emailManager = rs.getString("manager_email");
        } finally {
            if (prepStat != null) prepStat.close();
            if (rs != null) rs.close();
        }
    }

    /**
     * Order matters: the map must be filled before the fields are read from it, and sendToManager
     * must be set before it decides whether to load the manager address.
     */
    private void initParams() throws SQLException {
        PreparedStatement prepStat = null;
        ResultSet rs = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            Query qrConfigs = PWSUtilities.getQueryRepository().getQuery("pws_config");
            prepStat = con.prepareStatement(qrConfigs.getQueryText());
            rs = prepStat.executeQuery();
            while (rs.next()) {
                settings.put(rs.getString("param_name"), rs.getString("param_val"));
            }
        } finally {
            if (prepStat != null) prepStat.close();
            if (rs != null) rs.close();
        }

        if (getProperty("USE_FEEDBACK") != null)
            setUseFeedback(getProperty("USE_FEEDBACK").equals("1"));
        else
            setUseFeedback(false);

        // Copied as raw strings without checking; a key absent from pws_config leaves its field
        // null.
        setSmtpServer(getProperty("FB_SMTP_SERVER"));
        setSmtpPort(getProperty("FB_SMTP_PORT"));
        setSmtpUseAuth(getProperty("FB_USE_AUTH"));
        setSmtpUser(getProperty("FB_SMTP_LOGIN"));
        setSmtpPass(getProperty("FB_SMTP_PASSWORD"));
        setSmtpUseSSL(getProperty("FB_SMTP_USE_SSL"));
        setEmailMailer(getProperty("FB_SENDER_EMAIL"));
        setMailerName(getProperty("FB_SENDER_NAME"));
        setEmailAdmin(getProperty("FB_RECEIVER_EMAIL"));

        // Parsed like USE_FEEDBACK: "1" gives true, anything else or absence gives false, so the
        // unboxing at the next if always has a value.
        if (getProperty("FB_SEND_TO_MANAGER") != null)
            setSendToManager(getProperty("FB_SEND_TO_MANAGER").equals("1"));
        else
            setSendToManager(false);


        // When the flag is false, emailManager stays null unless a caller sets it.
        if (getSendToManager())
            loadEmailManager();

        // The user's language id must be numeric; otherwise parseInt throws before any template is
        // read.
        int langID = Integer.parseInt(user.getlang_id());
        readTemplates(langID);
    }

    private String getProperty(String key) {
        return (String) settings.get(key);
    }

    private void readTemplates(int langID) throws SQLException {
        CallableStatement stat = null;
        Connection con = DBMSUtilities.currentConnection();
        try {
            Query sql = PWSUtilities.getQueryRepository().getQuery("feedback_templates");

            stat = con.prepareCall(sql.getQueryText());
            // Parameter 1 is the language id, parameter 2 the fixed value 1, and parameter 3 the
            // OUT cursor.
            stat.registerOutParameter(3, OracleTypes.CURSOR);
            stat.setInt(1, langID);
            stat.setInt(2, 1);

            stat.execute();
            // Only the first cursor row is used: column 1 holds the subject blob and column 2 the
            // body blob.
            java.sql.ResultSet rs = (java.sql.ResultSet) stat.getObject(3);
            if (rs != null)
                rs.next();
            Blob subjTmpl = rs.getBlob(1);

            subjectClient = blobToString(subjTmpl);
            Blob msgTmpl = rs.getBlob(2);

            textMsgClient = blobToString(msgTmpl);
        } catch (Exception e) {
            // Any failure, including a null cursor or an empty one, leaves the fallbacks "%1$s"
            // and "%4$s"; used as java.util.Formatter format strings, these print the first and
            // fourth arguments.
            log.error("Error read templates: " + e.getMessage());
            subjectClient = "%1$s";
            textMsgClient = "%4$s";
        } finally {
            try {
                if (stat != null) stat.close();
            } catch (SQLException e) {
                log.error(e);
            }
        }
    }

    /**
     * Decodes the whole blob as UTF-8, reading one char at a time into the builder until end of
     * stream.
     */
    private String blobToString(Blob blob) throws SQLException, IOException {
        InputStream in = blob.getBinaryStream();
        InputStreamReader reader = new InputStreamReader(in, "utf-8");
        StringBuilder sb = new StringBuilder();
        int buf = 0;
        while ((buf = reader.read()) != -1) {
            sb.append((char) buf);
        }
        return sb.toString();
    }

}

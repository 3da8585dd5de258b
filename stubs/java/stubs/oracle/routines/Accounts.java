/*
 * Stand-in for the Oracle server: the routines of package PWS behind the account jobs
 * (get_mail_template, ins_msg_feedback, ins_pr_token) as Java static methods, registered in
 * stubs/routines-accounts.sql (the calling convention is described in stubs.oracle.StandInStatement).
 */
package stubs.oracle.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public final class Accounts {

    private Accounts() {
    }

    /**
     * get_mail_template: cursor of the subject and body BLOBs of a mail template of the given kind
     * (1 feedback confirmation, 2 new password, 3 recovery link) in the language, or in the
     * portal's default language (LANG_ID) when the language has none.
     */
    public static ResultSet getMailTemplate(Connection conn, Integer p_lang_id, Integer p_kind) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT subject, body FROM pws_mail_template"
                + " WHERE template_kind = ? AND lang_id IN (?, (SELECT TO_NUMBER(param_val) FROM pws_config"
                + " WHERE param_name = 'LANG_ID'))"
                + " ORDER BY CASE WHEN lang_id = ? THEN 0 ELSE 1 END FETCH FIRST 1 ROW ONLY");
        ps.setObject(1, p_kind);
        ps.setObject(2, p_lang_id);
        ps.setObject(3, p_lang_id);
        return ps.executeQuery();
    }

    /**
     * ins_msg_feedback: stores a feedback message with an empty text BLOB (the caller writes the
     * text through the locator) and returns its number (OUT p_msg_num).
     */
    public static Integer insMsgFeedback(Connection conn, String p_ip_client, String p_name_client,
            String p_email_client, String p_email_admin, Integer p_type_msg_id, Integer p_login_id) throws SQLException {
        int msgNum;
        try (PreparedStatement ps = conn.prepareStatement("SELECT NEXT VALUE FOR pws_seq FROM dual");
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            msgNum = rs.getInt(1);
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO pws_feedback_msg (msg_num, ip_client,"
                + " name_client, email_client, email_admin, type_msg_id, login_id, msg_blob)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, X'')")) {
            ps.setInt(1, msgNum);
            ps.setString(2, p_ip_client);
            ps.setString(3, p_name_client);
            ps.setString(4, p_email_client);
            ps.setString(5, p_email_admin);
            ps.setObject(6, p_type_msg_id);
            ps.setObject(7, p_login_id);
            ps.executeUpdate();
        }
        return msgNum;
    }

    /** ins_pr_token: a new active password-recovery token of the login (OUT p_token). */
    public static String insPrToken(Connection conn, Long p_wbl_id, String p_email) throws SQLException {
        String token = UUID.randomUUID().toString().replace("-", "");
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO pws_pr_token (token, wbl_id, email) VALUES (?, ?, ?)")) {
            ps.setString(1, token);
            ps.setObject(2, p_wbl_id);
            ps.setString(3, p_email);
            ps.executeUpdate();
        }
        return token;
    }
}

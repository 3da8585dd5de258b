/*
 * Stores a user feedback message and can mail an alert about it. save works in one manual
 * transaction: a stored procedure inserts the message and returns its number through an out
 * parameter, then a second query selects that row's BLOB and the text is written into it as UTF-8
 * before the commit. sendAlert does not depend on save; it reads its settings from the
 * SettingsMail it is given, plus the client email held here.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.component.PWSMailer;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class FeedBackMsg extends BLObject {

	/**
	 * Returned by save whenever any step throws and the transaction is rolled back.
	 */
	private static final int ERR_MSG_ID = -1;
	private String ipClient;
	private String nameClient;
	private String emailClient;
	private String emailAdmin;
	private String textMsg;
	private String type_msg_id;
	private int login_id;
	PWSMailer mailer;

	public FeedBackMsg(String ipClient, String nameClient, String emailClient, String emailAdmin, String textMsg,
			String type_msg_id, int login_id) {
		this.ipClient = ipClient;
		this.nameClient = nameClient;
		this.emailClient = emailClient;
		this.emailAdmin = emailAdmin;
		this.textMsg = textMsg;
		this.type_msg_id = type_msg_id;
		this.login_id = login_id;
		this.mailer = new PWSMailer();
	}

	public Integer save() {
		CallableStatement stat = null;
		PreparedStatement prepStat = null;
		int typeMsgID;
		Connection con = DBMSUtilities.currentConnection();
		try {
			// Auto-commit is switched off so the inserted row and its BLOB text commit together.
			// The finally block switches it back on, because this method does not close the
			// connection.
			con.setAutoCommit(false);
			Query proc = PWSUtilities.getQueryRepository().getQuery("ins_msg_feedback");
			stat = con.prepareCall(proc.getQueryText());
			stat.registerOutParameter("p_msg_num", Types.INTEGER);
			stat.setString("p_ip_client", ipClient);
			stat.setString("p_name_client", nameClient);
			stat.setString("p_email_client", emailClient);
			// A null admin address is replaced by a fixed placeholder before binding. The field
			// keeps that placeholder afterwards.
			if (emailAdmin == null)
				emailAdmin = "value not set";

			stat.setString("p_email_admin", emailAdmin);
			// type_msg_id must hold a decimal integer. Otherwise the NumberFormatException is
			// caught below like any other failure: the transaction rolls back and save returns
			// ERR_MSG_ID.
			typeMsgID = Integer.parseInt(type_msg_id);
			stat.setInt("p_type_msg_id", typeMsgID);
			stat.setInt("p_login_id", login_id);

			stat.execute();
			// The procedure's out parameter is the new message number. It is used both to select
			// the BLOB row and as this object's id.
			Integer feedbackMsgID = stat.getInt("p_msg_num");

			// select msg_blob
			Query sql = PWSUtilities.getQueryRepository().getQuery("msg_feedback_blob");
			prepStat = con.prepareStatement(sql.getQueryText());
			prepStat.setInt(1, feedbackMsgID);
			ResultSet rs = prepStat.executeQuery();
			if (rs != null)
				rs.next();
			Blob msg = rs.getBlob(1);

			OutputStream out = msg.setBinaryStream(0L);
			// The text is encoded as UTF-8, and closing the writer flushes the bytes into the BLOB
			// stream before the commit.
			OutputStreamWriter outsWriter = new OutputStreamWriter(out, "utf-8");
			outsWriter.write(textMsg); // read from java
										// string to blob field
										// in database
			outsWriter.close();

			con.commit();
			// The id is set only after a successful commit, so a failed save leaves the id
			// unchanged.
			setId(String.valueOf(feedbackMsgID));
			return feedbackMsgID;
		} catch (Exception e) {
			log.error("Error writing to the database: " + e.getMessage());
			try {
				con.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.trace(e);
			}
		} finally {
			// Runs on success and on failure. An error while closing is only logged and does not
			// change the value returned.
			try {
				con.setAutoCommit(true);
				if (stat != null)
					stat.close();
				if (prepStat != null)
					prepStat.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.trace(e);
			}
		}
		return ERR_MSG_ID;

	}

	/**
	 * Sets up the SMTP session from settingsMail on every call, then sends subjAlert and
	 * mailContent to the admin address from the settings, not to this object's emailAdmin field.
	 * Any exception is logged and swallowed, so the caller gets no signal that sending failed.
	 */
	public void sendAlert(SettingsMail settingsMail, String subjAlert, String mailContent) {
		String smtpServer = settingsMail.getSmtpServer();
		String emailAdmin = settingsMail.getEmailAdmin();
		String emailMailer = settingsMail.getEmailMailer();
		String mailerName = settingsMail.getMailerName();
		String smtpPort = settingsMail.getSmtpPort();
		String smtpAuth = settingsMail.getSmtpUseAuth();
		String smtpAuthSSL = settingsMail.getSmtpUseSSL();
		String smtpUser = settingsMail.getSmtpUser();
		String smtpPass = settingsMail.getSmtpPass();
		
		try {
			mailer.initSMTP(smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser, smtpPass);

			// The debug summary lists every SMTP setting except the password.
			String initParams = String.format("smtpServer %s, smtpPort %s, smtpAuthSSL %s, smtpAuth %s, smtpUser %s"
					, smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser);
			
			log.debug(initParams);
			log.info("mailer.initSMTP... : OK");
			mailer.sendMessage(emailAdmin, emailMailer, mailerName, emailClient, subjAlert, mailContent);
			log.info("Sent email alert to: " + emailAdmin + " OK");
		} catch (Exception e) {
			log.error("to =" + emailAdmin + " from = " + emailMailer + " fromName = " + mailerName + " #" + getId()
					+ "Error: " + e.getMessage());
			log.trace(e);
			log.error(e.getMessage());
		}
	}

}

/*
 * Loads the password-recovery mail configuration once, in the constructor, for one user.
 * initParams first copies every row of the pws_config query into the settings map. It then reads
 * fixed keys from that map into the fields through their setters, and finally calls readTemplates
 * with the user's language to fill two subject/body template pairs from a stored call. The map
 * must be filled before any getProperty call, and templates are read only after every parameter,
 * so an exception earlier in initParams leaves the templates null. Getters return what was loaded,
 * or null for keys that had no row.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SettingsMailPR {

	private Log log;
	private PWSUser user;
	
	/**
	 * Maps param_name to param_val for every row of pws_config; if a name appears in more than one
	 * row, the row read last wins because put overwrites.
	 */
	private Map<String, String> settings; 

	private boolean usePasswordRecovery;
	private String smtpServer; // PR_SMTP_SERVER
	private String emailMailer; //PR_SENDER_EMAIL
	private String mailerName; // PR_SENDER_NAME
	private String smtpPort; // PR_SMTP_PORT
	private String smtpUseAuth; // PR_USE_AUTH
    private String smtpUseSSL; // PR_SMTP_USE_SSL
    private String smtpUser; // PR_SMTP_LOGIN
    private String smtpPass; //PR_SMTP_PASSWORD
    private String subjectClient; 
    private String textMsgClient; 
    private int pswCountChars; // PR_PASSWORD_LENGTH
    private String subjectConfirmMsg; 
    private String textConfirmMsg; 
    private String senderOrganization; // PR_ORG_SENDER
    
	/**
	 * A SQL failure is only logged, so the object can still be built with every setting left null
	 * and usePasswordRecovery false; a PR_PASSWORD_LENGTH that is missing or not a number is logged
	 * the same way, leaving the settings after it unread.
	 */
	public SettingsMailPR(PWSUser user) {
		this.log = LogFactory.getLog(this.getClass());
		this.user = user;
		settings = new HashMap<>();
		try {
			initParams();	
		} catch (SQLException | NumberFormatException e) {
			log.error("Failed to initialize the settings for password recovery: "+e.getMessage());			
		}
	}

	public String getSmtpServer() {
		return smtpServer;
	}
	
	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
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

	public String getSubjectConfirmMsg() {
		return subjectConfirmMsg;
	}

	public String getTextConfirmMsg() {
		return textConfirmMsg;
	}

	/**
	 * Unlike the other getters, returns an empty string rather than null when PR_ORG_SENDER had no
	 * row.
	 */
	public String getSenderOrganization() {
		if ( senderOrganization==null ) return "";
		return senderOrganization;
	}

	/**
	 * Stays 0 when the settings could not be read, since the int field is only set after
	 * PR_PASSWORD_LENGTH parses.
	 */
	public int getPswCounrChars() {
		return pswCountChars;
	}

	public void setPswCountChars(int pswCountChars) {
		this.pswCountChars = pswCountChars;
	}

	public boolean getUsePasswordRecovery() {
		return usePasswordRecovery;
	}

	public void setUsePasswordRecovery(boolean usePasswordRecovery) {
		this.usePasswordRecovery = usePasswordRecovery;
	}

	public void setSenderOrganization(String senderOrganization) {
		this.senderOrganization = senderOrganization;
	}

	private void initParams() throws SQLException {
		PreparedStatement prepStat = null;
		ResultSet rs = null;
        // Uses the shared current connection and closes only the statement and result set here,
        // not the connection itself.
        Connection con = DBMSUtilities.currentConnection();
        
        try {
        	Query qrConfigs = PWSUtilities.getQueryRepository().getQuery("pws_config");
        	prepStat = con.prepareStatement(qrConfigs.getQueryText());
        	rs = prepStat.executeQuery();
        	// Each row adds one name/value pair; a query with no rows leaves every setting below
        	// null and recovery off.
        	while ( rs.next() ) {
        		settings.put(rs.getString("param_name"), rs.getString("param_val"));
        	}
        }
        finally {
        	if ( prepStat!=null ) prepStat.close();
        	if ( rs!=null ) rs.close();
        }
         
        // A missing USE_PASS_RECOVERY row leaves recovery off; only the value "1" turns recovery on.
        setUsePasswordRecovery( "1".equals(getProperty("USE_PASS_RECOVERY")) );
        setSmtpServer( getProperty("PR_SMTP_SERVER") );
        setSmtpPort( getProperty("PR_SMTP_PORT") );
        setSmtpUseAuth( getProperty("PR_USE_AUTH") );
        setSmtpUser( getProperty("PR_SMTP_LOGIN") );
        setSmtpPass( getProperty("PR_SMTP_PASSWORD") );
        setSmtpUseSSL( getProperty("PR_SMTP_USE_SSL") );
        setEmailMailer( getProperty("PR_SENDER_EMAIL") );
        setMailerName( getProperty("PR_SENDER_NAME") );
        // PR_PASSWORD_LENGTH must exist and be an integer, otherwise parsing throws
        // NumberFormatException, which the constructor logs like an SQL failure.
        setPswCountChars( Integer.parseInt(getProperty("PR_PASSWORD_LENGTH")) );
        setSenderOrganization( getProperty("PR_ORG_SENDER") );
        
        // The user's language id arrives as a string; a non-numeric one throws
        // NumberFormatException here, which the constructor logs, and no template is read.
        int langID = Integer.parseInt(user.getlang_id());
        readTemplates(langID);
    }

	private String getProperty(String key) {
		return settings.get(key);
	}
	
	/**
	 * Runs the feedback_templates call twice for the same language, changing only the second
	 * parameter: 2 fills subjectClient and textMsgClient, 3 fills subjectConfirmMsg and
	 * textConfirmMsg. Each block catches every exception on its own, so a failure in the first
	 * still lets the second run, and a failed block leaves the members it did not reach null.
	 */
	private void readTemplates(int langID) throws SQLException {
        Connection con;
        CallableStatement stat = null; 
        con = DBMSUtilities.currentConnection();
        try {
		        Query sql;
		        ResultSet outRset;
		        sql = PWSUtilities.getQueryRepository().getQuery("feedback_templates");
		        stat = con.prepareCall(sql.getQueryText());
		        // Parameter 3 is an out parameter whose value is read back below as a ResultSet
		        // holding the template row.
		        stat.registerOutParameter(3, -10);
		        stat.setInt(1, langID );
		        stat.setInt(2, 2 );
		        stat.execute();
		        outRset = (ResultSet)stat.getObject(3);
		        // Only the first row is used, column 1 as the subject and column 2 as the body; if
		        // the call returns no result set or no row, the getBlob call fails and the catch
		        // below logs it.
		        if (outRset!=null) outRset.next();
		        
		        Blob subjTmpl = outRset.getBlob(1);
		        subjectClient = blobToString(subjTmpl);
		        
		        Blob msgTmpl = outRset.getBlob(2);
		        textMsgClient = blobToString(msgTmpl);
            }
            catch (Exception e) {
                log.error("Error read templates: " + e.getMessage() );
            }
            finally {
            	try {
					if ( stat!=null ) stat.close();
				} catch (SQLException e) {
					log.error(e);
				}
			}
        try {
	        Query sql;
	        ResultSet outRset;
	        sql = PWSUtilities.getQueryRepository().getQuery("feedback_templates");
	        // The same stat variable is reused for the second call; the first statement was
	        // already closed in the finally above.
	        stat = con.prepareCall(sql.getQueryText());
	        stat.registerOutParameter(3, -10);
	        stat.setInt(1, langID );
	        stat.setInt(2, 3 );
	        stat.execute();
	        outRset = (ResultSet)stat.getObject(3);
	        if (outRset!=null) outRset.next();
	       
	        Blob subjTmpl = outRset.getBlob(1);
	        subjectConfirmMsg = blobToString(subjTmpl);
	        
	        Blob msgTmpl = outRset.getBlob(2);
	        textConfirmMsg = blobToString(msgTmpl);
	    }
	    catch (Exception e) {
	        log.error("Error read templates: " + e.getMessage() );
	    }
	    finally {
	    	try {
				if ( stat!=null ) stat.close();
			} catch (SQLException e) {
				log.error(e);
			}
	    }
	}

	/**
	 * Decodes the whole blob as UTF-8, one character at a time, into a String; a null blob throws
	 * NullPointerException, which readTemplates catches and logs.
	 */
	private String blobToString(Blob blob) throws SQLException, IOException {
		InputStream in = blob.getBinaryStream();
        InputStreamReader reader = new InputStreamReader(in , "utf-8");
        int buf = 0;
        StringBuilder sb = new StringBuilder();
        while((buf = reader.read()) != -1) {
            sb.append((char) buf);
        }
        return sb.toString();
	}
	
}

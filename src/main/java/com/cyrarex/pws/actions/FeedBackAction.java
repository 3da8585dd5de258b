/*
 * Takes in feedback messages from the page form, stores each one in the database and mails it out.
 * prepareData puts the list of feedback message types into the request. loadHandler reads the
 * submitted form and resolves the chosen type's name. It then stores the message through
 * insFeedBackMsg, sends it to the manager or admin address and sends an acknowledgement to the
 * sender. The stored message number appears in both mail subjects and in the confirmation shown on
 * the input page. That number is -1 when the insert failed. Mail errors are only logged, so the
 * confirmation is added either way.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.blogic.SettingsMail;
import com.utils.common5.component.PWSMailer;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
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
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class FeedBackAction extends TemplateAction {

    private final static int ERR_MSG_ID = -1;

    /**
     * Saves one message and returns its number, or -1 if any step throws. Auto-commit is turned
     * off, so the procedure's insert and the BLOB write commit or roll back as one unit.
     */
    private int insFeedBackMsg(String ipClient, String nameClient, String emailClient, String emailAdmin, String textMsg, String type_msg_id, int login_id) {
        CallableStatement stat = null;
        PreparedStatement prepStat = null;
        int i = -1;
        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            Query proc = PWSUtilities.getQueryRepository().getQuery("ins_msg_feedback");
            stat = con.prepareCall(proc.getQueryText());
            // The output parameter must be registered before execute; it carries the new message
            // number read after the call.
            stat.registerOutParameter("p_msg_num", Types.INTEGER);
            stat.setString("p_ip_client", ipClient);
            stat.setString("p_name_client", nameClient);
            stat.setString("p_email_client", emailClient);
            // A missing admin address is stored as a fixed placeholder text rather than null.
            if (emailAdmin == null) {
            	emailAdmin = "value not set";
            }
            stat.setString("p_email_admin", emailAdmin);
            // A null or non-numeric type id throws NumberFormatException here, which the catch
            // turns into a rollback and a -1 result.
            int typeMsgID = Integer.parseInt(type_msg_id);
            stat.setInt("p_type_msg_id", typeMsgID);
            stat.setInt("p_login_id", login_id);
            stat.execute();

            int feedbackMsgID = stat.getInt("p_msg_num");
            // The message text is not a procedure parameter; the second query fetches the BLOB
            // column of the row just created, by its number.
            Query sql = PWSUtilities.getQueryRepository().getQuery("msg_feedback_blob");
            prepStat = con.prepareStatement(sql.getQueryText());
            prepStat.setInt(1, feedbackMsgID);
            // If no row comes back, next() leaves the cursor off any row and getBlob throws, which
            // rolls back the insert.
            ResultSet rs = prepStat.executeQuery();
            if (rs != null) {
                rs.next();
            }

            java.sql.Blob msg = rs.getBlob(1);

            OutputStream out = msg.setBinaryStream(0L);
            // The text is encoded as UTF-8, and closing the writer flushes it into the BLOB before
            // the commit.
            OutputStreamWriter outsWriter = new OutputStreamWriter(out, "utf-8");

            outsWriter.write(textMsg);
            outsWriter.close();

            con.commit();
            // The number is assigned only after the commit succeeds, so any earlier failure leaves
            // the result at -1.
            i = feedbackMsgID;
        } catch (Exception e) {
            log.error("Error writing to the database: " + e.getMessage());
            try {
                // Rolling back removes the row the procedure inserted, so no message is left
                // without its text.
                con.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                log.trace(e);
            }
        } finally {
            try {
                // Auto-commit is switched back on whether or not the work succeeded, undoing the
                // change made at the start.
                con.setAutoCommit(true);
                if (stat != null) {
                    stat.close();
                }
                if (prepStat != null) {
                    prepStat.close();
                }
            } catch (SQLException e) {
                log.error(e.getMessage());
                log.trace(e);
            }

        }
        return i;
    }

    @Override
    protected void prepareData(ActionMapping mapping,
                               ActionForm actionForm,
                               HttpServletRequest req,
                               HttpServletResponse res) throws Exception {
        // The list is stored under "typesFeedbackMsg", the same request attribute loadHandler
        // reads to turn the chosen id into a type name.
        List<PWSDictionaryEntry> typeMsgList = PWSDictionary.getFeedbackTypeMsg(getUser(req));
        req.setAttribute("typesFeedbackMsg", typeMsgList);
    }

    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;
        return mapping.getInputForward();
    }

    /**
     * The message is stored before any mail is sent, because both subjects need its number.
     */
    protected ActionForward loadHandler(ActionMapping mapping,
                                        ActionForm actionForm,
                                        HttpServletRequest req,
                                        HttpServletResponse res) throws Exception {

        DynaActionForm form = (DynaActionForm) actionForm;

        PWSUser user = (PWSUser) req.getUserPrincipal();
        String clientName = form.getString("clientName");
        String clientMail = form.getString("clientMail").trim();
        String mailContent = form.getString("mailContent");
        String msgTypeID = form.getString("typeFeedbackMsgID");

        SettingsMail settingsMail = user.getSettingsMail();

        String smtpServer = settingsMail.getSmtpServer();
        String emailAdmin = null;
        // A manager address takes precedence; the admin address is used only when no manager
        // address is set.
        if (settingsMail.getEmailManager() == null) {
            emailAdmin = settingsMail.getEmailAdmin();
        } else {
            emailAdmin = settingsMail.getEmailManager();
        }

        String emailMailer = settingsMail.getEmailMailer();
        String mailerName = settingsMail.getMailerName();

        String smtpPort = settingsMail.getSmtpPort();
        String smtpAuth = settingsMail.getSmtpUseAuth();
        String smtpAuthSSL = settingsMail.getSmtpUseSSL();
        String smtpUser = settingsMail.getSmtpUser();
        String smtpPass = settingsMail.getSmtpPass();

        String subjectClient = settingsMail.getSubjectClient();
        String textMsgClient = settingsMail.getTextMsgClient();

        int webLoginID = Integer.parseInt(getUser(req).getId());

        @SuppressWarnings("unchecked")
		List<PWSDictionaryEntry> typeMsgList = (List<PWSDictionaryEntry>) req.getAttribute("typesFeedbackMsg");
        String typeMsgName = getTypeMsgName(msgTypeID, typeMsgList);

        int msgNum = insFeedBackMsg(req.getRemoteAddr(), clientName, clientMail, emailAdmin, mailContent, msgTypeID, webLoginID);
        PWSMailer mailer = new PWSMailer();

        // The admin subject template takes, in order: message number, client name, type name,
        // login and client id.
        String subjAdmin = String.format(user.getTransText("Обращение №%1$s от пользователя %2$s (%3$s) login=%4$s clientId=%5$s"),
                msgNum, clientName, typeMsgName, user.getLogin(), user.getClientId());
        // Templates from the mail settings must follow these positions. The client subject gets
        // the number. The client text gets number, name, admin address, content, type name and
        // login.
        subjectClient = String.format(subjectClient, msgNum);
        textMsgClient = String.format(textMsgClient, msgNum, clientName, emailAdmin, mailContent, typeMsgName, user.getLogin());

        try {
            mailer.initSMTP(smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser, smtpPass);
            String initParams = String.format("smtpServer %s, smtpPort %s, smtpAuthSSL %s, smtpAuth %s, smtpUser %s", smtpServer, smtpPort, smtpAuthSSL, smtpAuth, smtpUser);
            log.debug(initParams);
            log.info("mailer.initSMTP... : OK");
            // The admin copy passes the client's address as the fourth argument, where the
            // acknowledgement passes null.
            mailer.sendMessage(emailAdmin, emailMailer, mailerName, clientMail, subjAdmin, mailContent);
            log.info("mailer.sendMessage(emailAdmin... : " + emailAdmin + " OK");
            mailer.sendMessage(clientMail, emailMailer, mailerName, null, subjectClient, textMsgClient);
            log.info("mailer.sendMessage(clientMail... : " + clientMail + " OK");
        } catch (Exception e) {
            log.error("to =" + emailAdmin + " from = " + emailMailer + " fromName = " + mailerName + " #" + msgNum + "Error: " + e.getMessage());
            log.error("to =" + clientMail + " from = " + emailMailer + " fromName = " + mailerName + " #" + msgNum + "Error: " + e.getMessage());
            log.trace(e);
        }

        // Вывод сообщения о номере заявки сохраняем
        ActionMessages actionMsg = new ActionMessages();
        // The false flag makes the formatted string display as literal text instead of being
        // looked up as a resource key.
        actionMsg.add(ActionMessages.GLOBAL_MESSAGE,
                new ActionMessage(String.format(getUser(req).getTransText("Сообщение успешно отправлено администратору. Сообщению присвоен №%s", 1), msgNum), false));
        saveMessages(req, actionMsg);
        return mapping.getInputForward();
    }

    /**
     * Returns the name of the first entry whose id string equals msgTypeID, or "" if none matches.
     * For example, id "3" against entries with ids 1, 2 and 3 gives the third entry's name.
     */
    private String getTypeMsgName(String msgTypeID, List<PWSDictionaryEntry> typeMsgList) {
        String typeMsgName = "";
        for (PWSDictionaryEntry typeElement : typeMsgList) {
            if (typeElement.getId().equals(msgTypeID)) {
                typeMsgName = typeElement.getName();
                break;//выход из цикла
            }
        }

        return typeMsgName;
    }
}

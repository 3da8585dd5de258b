/*
 * Lets a logged-in user replace a temporary password with a permanent one. prepareData builds an
 * HTML hint from the database password-policy string and stores it in the form as
 * passwordParamsMessage. loadHandler validates the submitted pair in a fixed order: empty fields,
 * then mismatch, then either the database policy check or a fixed five-character minimum. Only
 * then does processChangePassword write the password in its own transaction. Success forwards to
 * "main"; every failure returns to the input page with messages saved in the request.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.auth.NotLoggedException;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.Query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class changeTempPasswordAction extends TemplateAction {

    /**
     * Reads the policy string from the database and turns it into a translated, HTML-formatted
     * hint for the password page.
     */
    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) {
        try {
            // The first two characters hold the minimum length. The characters at indexes 2 to 5
            // are '1' flags for digits, uppercase, symbols and lowercase. For example, "081001"
            // gives a minimum of 8 and requires lowercase letters and digits.
            String passwordParams = DBMSUtilities.getPasswordSecurityParams();
            DynaActionForm form = (DynaActionForm) actionForm;
            // Минимальная длина пароля
            String passwordParamsMessage = getUser(req).getTransText("Минимальная длина пароля") + ": " + Integer.parseInt(passwordParams.substring(0, 2));
            // A string of just two characters carries only the length, so no required character
            // classes are listed.
            if (passwordParams.length() > 2) {
                String mandatoryStr = "";
                // Flags are read out of index order so that the list shows lowercase, uppercase,
                // digits and then symbols.
                if (passwordParams.charAt(5) == '1') {
                    mandatoryStr += "<br/> - " + getUser(req).getTransText("строчные буквы");
                }
                if (passwordParams.charAt(3) == '1') {
                    mandatoryStr += "<br/> - " + getUser(req).getTransText("заглавные буквы");
                }
                if (passwordParams.charAt(2) == '1') {
                    mandatoryStr += "<br/> - " + getUser(req).getTransText("цифры");
                }
                if (passwordParams.charAt(4) == '1') {
                    mandatoryStr += "<br/> - " + getUser(req).getTransText("символы") + ": @#$%^&*()_+=-|\\/?.,<>{}[]:;№ ~`";
                }
                // The "must contain" heading is added only when at least one flag is set.
                if (!mandatoryStr.isEmpty()) {
                    mandatoryStr = getUser(req).getTransText("Пароль обязательно должен содержать") + ": " + mandatoryStr;
                    passwordParamsMessage += "<br/>" + mandatoryStr;
                }
            }
            form.set("passwordParamsMessage", passwordParamsMessage);
        } catch (SQLException e) {
            log.error("Error in get password security params: " + e.getMessage());
        }
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        return mapping.getInputForward();
    }

    /**
     * Checks run in order and return at the first failing stage, so the user sees only that
     * stage's messages.
     */
    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ActionMessages actionErrors = new ActionMessages();
        DynaActionForm form = (DynaActionForm) actionForm;
        String password = form.get("password").toString();
        String passwordConf = form.get("passwordConfirm").toString();
        boolean hasErrors = false;
        // Если пароль пустой
        if (password.isEmpty()) {
            actionErrors.add("newPasswordError", new ActionMessage(getUser(req).getTransText("Обязательное поле"), false));
            hasErrors = true;
        }
        // Если пароль подтверждения пустой
        if (passwordConf.isEmpty()) {
            actionErrors.add("newPasswordCongError", new ActionMessage(getUser(req).getTransText("Обязательное поле"), false));
            hasErrors = true;
        }
        // Both empty-field errors are collected before returning, so two blank fields are reported
        // together.
        if (hasErrors) {
            saveErrors(req, actionErrors);
            return mapping.getInputForward();
        }

        // Если заполнены оба поля
        // Проверка на совпадение паролей
        if (!password.equals(passwordConf)) {
            actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Новый пароль и повтор пароля не совпадают."), false));
            saveErrors(req, actionErrors);
            return mapping.getInputForward();
        }
        // Если включена продвинутая политика паролей
        if (getUser(req).isAdvPassSecurEnable()) {
            String result = DBMSUtilities.checkPasswordSecurity(password);
            // "0" means the password passed. Codes "1" to "5" each map to one specific rule.
            if (!result.equals("0")) {
                if (result.equals("1")) {
                    actionErrors.add("error",
                            new ActionMessage(getUser(req).getTransText("Слишком короткий пароль"), false));
                } else if (result.equals("2")) {
                    actionErrors.add("error", new ActionMessage(
                            getUser(req).getTransText("Пароль должен содержать буквенные символы в нижнем регистре"),
                            false));
                } else if (result.equals("3")) {
                    actionErrors.add("error", new ActionMessage(
                            getUser(req).getTransText("Пароль должен содержать буквенные символы в верхнем регистре"),
                            false));
                } else if (result.equals("4")) {
                    actionErrors.add("error",
                            new ActionMessage(getUser(req).getTransText("Пароль должен содержать цифры"), false));
                } else if (result.equals("5")) {
                    actionErrors.add("error",
                            new ActionMessage(getUser(req).getTransText("Пароль должен содержать символы"), false));
                } else {
                    actionErrors.add("error", new ActionMessage(
                            getUser(req).getTransText("Пароль содержит недопустимые символы"), false));
                }
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }
        }
        // Если пароль меньше 5 символов и НЕ включена продвинутая политика паролей
        else if (password.length() < 5 || passwordConf.length() < 5) {
            actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Пароль должен иметь не менее 5 символов.", 1), false));
            saveErrors(req, actionErrors);
            return mapping.getInputForward();
        }
        if (this.processChangePassword(getUser(req), password)) {
            return mapping.findForward("main");
        } else {
            actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Неизвестная ошибка. Обратитесь к администратору.", 1), false));
            this.saveErrors(req, actionErrors);
            return mapping.getInputForward();
        }
    }

    /**
     * Runs the "changePassword" repository query inside one transaction. It returns false instead
     * of throwing when the statement fails.
     */
    private boolean processChangePassword(PWSUser user, String password) throws SQLException {

        Connection con = DBMSUtilities.currentConnection();
        try {
            con.setAutoCommit(false);
            Query qry = PWSUtilities.getQueryRepository().getQuery("changePassword");
            PreparedStatement pst = con.prepareCall(qry.getText(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            pst.setString(1, user.getId());
            pst.setString(2, password);
            // The third parameter marks the stored password as not temporary.
            pst.setInt(3, 0); // Признак не временный пароль
            pst.execute();
            con.commit();

            return true;
        } catch (Exception E) {
            con.rollback();
            log.error("Change password error:" + E.toString());
            return false;
        }
    }

    /**
     * Requires only an authenticated principal. No rights check is made, so any logged-in user may
     * open this page.
     */
    @Override
    protected void checkAuthentication(HttpServletRequest req) throws NotLoggedException, InsuffientRightsException {
        if (req.getUserPrincipal() == null) {
            throw new NotLoggedException();
        }
    }
}

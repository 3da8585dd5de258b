/*
 * Handles the current user's password change in a Struts form flow. prepareData reads the password
 * policy string from the database and turns it into an HTML hint stored in the form's
 * passwordParamsMessage property. loadPage clears the three password fields and shows the input
 * page. loadHandler checks its input in a fixed order: required fields, then that the new password
 * matches its retry, then the old password, then the password policy. Each failure saves errors
 * and returns to the input forward. Only a request that passes every check changes the password
 * and forwards to "main".
 */
package com.cyrarex.pws.actions;

import com.utils.common5.dbms.DBMSUtilities;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class ChangePasswordAction extends TemplateAction {

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) {
        try {
            // First two characters hold the minimum length, the following ones are per-class flags
            String passwordParams = DBMSUtilities.getPasswordSecurityParams();
            DynaActionForm  form = (DynaActionForm)actionForm;
            // The first two characters are parsed as an integer, so for example "08" shows as 8 in
            // the message.
            String passwordParamsMessage = getUser(req).getTransText("Минимальная длина пароля") + ": " + Integer.parseInt(passwordParams.substring(0, 2));
            if (passwordParams.length() > 2) {
                String mandatoryStr = "";
                // Flag positions are 2 for digits, 3 for uppercase, 4 for symbols and 5 for
                // lowercase, but the hints are listed as lowercase, uppercase, digits, symbols.
                // For example, "081101" gives minimum 8 and lists lowercase, uppercase and digits,
                // but not symbols.
                if ( passwordParams.charAt(5) == '1') {
                    mandatoryStr = mandatoryStr + "<br/> - " + getUser(req).getTransText("строчные буквы");
                }
                if ( passwordParams.charAt(3) == '1') {
                    mandatoryStr = mandatoryStr + "<br/> - " + getUser(req).getTransText("заглавные буквы");
                }
                if ( passwordParams.charAt(2) == '1') {
                    mandatoryStr = mandatoryStr + "<br/> - " + getUser(req).getTransText("цифры");
                }
                if ( passwordParams.charAt(4) == '1') {
                    mandatoryStr = mandatoryStr + "<br/> - " + getUser(req).getTransText("символы") + ": @#$%^&*()_+=-|\\/?.,<>{}[]:;№ ~`";
                }
                // The "must contain" header is added only when at least one flag is '1'; otherwise
                // the message holds just the minimum-length line.
                if (!mandatoryStr.isEmpty()) {
                    mandatoryStr = getUser(req).getTransText("Пароль обязательно должен содержать") + ": " + mandatoryStr;
                    passwordParamsMessage = passwordParamsMessage + "<br/>" + mandatoryStr;
                }
            }
            form.set("passwordParamsMessage", passwordParamsMessage);
        } catch (SQLException e) {
            log.error("Error in get password security params: " + e.getMessage());
        }
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Sets the three password properties to null so a freshly loaded page starts with empty
        // password fields.
        emptyForm(actionForm);
        return mapping.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ActionMessages actionErrors = new ActionMessages();
        DynaActionForm form = (DynaActionForm) actionForm;
        boolean hasErrors = false;
        // All three emptiness checks run before returning, so every missing field gets its own
        // error under its own key (oldPasswordError, newPasswordError, newPasswordCongError).
        if (form.getString("oldPassword").equals("")) {
            actionErrors.add("oldPasswordError",
                    new ActionMessage(getUser(req).getTransText("Обязательное поле", 1), false));
            hasErrors = true;
        }
        if (form.getString("newPassword").equals("")) {
            actionErrors.add("newPasswordError",
                    new ActionMessage(getUser(req).getTransText("Обязательное поле", 1), false));
            hasErrors = true;
        }
        if (form.getString("newPasswordRetry").equals("")) {
            actionErrors.add("newPasswordCongError",
                    new ActionMessage(getUser(req).getTransText("Обязательное поле", 1), false));
            hasErrors = true;
        }
        if (hasErrors) {
            saveErrors(req, actionErrors);
            return mapping.getInputForward();
        }
        // On a mismatch, and on a wrong old password below, the form is emptied. The policy
        // failures further down do not empty it.
        if (!form.getString("newPassword").equals(
                form.getString("newPasswordRetry"))) {
            actionErrors.add("error", new ActionMessage(getUser(req)
                    .getTransText(
                            "Новый пароль и повтор пароля не совпадают.", 1),
                    false));
            saveErrors(req, actionErrors);
            emptyForm(form);
            return mapping.getInputForward();
        }
        // The old password is checked only after both new fields are present and equal.
        if (!getUser(req).checkPassword(form.getString("oldPassword"))) {
            actionErrors.add(
                    "error",
                    new ActionMessage(getUser(req).getTransText(
                            "Старый пароль указан неверно.", 1), false));
            saveErrors(req, actionErrors);
            emptyForm(form);
            return mapping.getInputForward();
        }
        // When the advanced policy is enabled, the database check decides. "0" passes, "1" to "5"
        // map to specific messages, and any other result is appended verbatim to the
        // invalid-characters message.
        if (getUser(req).isAdvPassSecurEnable()) {
            String result = DBMSUtilities.checkPasswordSecurity(
                    form.getString("newPassword")
                    );
            if (!result.equals("0")) {
                if (result.equals("1")) {
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Слишком короткий пароль", 1), false));
                } else if (result.equals("2")) {
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Пароль должен содержать буквенные символы в нижнем регистре", 1), false));
                } else if (result.equals("3")) {
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Пароль должен содержать буквенные символы в верхнем регистре", 1), false));
                } else if (result.equals("4")) {
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Пароль должен содержать цифры", 1), false));
                } else if (result.equals("5")) {
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Пароль должен содержать хотя бы один из символов", 1) + ": @#$%^&*()_+=-|\\/?.,<>{}[]:;\"'№ ~`", false));
                } else {
                    actionErrors.add(
                            "error",
                            new ActionMessage(getUser(req).getTransText(
                                    "Пароль содержит недопустимые символы", 1) + ": " + result, false));
                }
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }
        } else {
            // The fallback is a length check only. Both fields are equal by this point, so a
            // 4-character password such as "abcd" is rejected and "abcde" passes.
            if (form.getString("newPassword").length()<5||form.getString("newPasswordRetry").length()<5){
                actionErrors.add("error",
                        new ActionMessage(getUser(req).getTransText(
                                        "Пароль должен иметь не менее 5 символов.", 1),
                                false));
                saveErrors(req, actionErrors);
                return mapping.getInputForward();
            }
        }
        // Reached only after every check above has passed.
        getUser(req).changePassword(form.getString("newPassword"), 0);
        return mapping.findForward("main");
    }

    /**
     * Casts to DynaActionForm, so it works only with forms of that type; the property names must
     * match the form definition.
     */
    private void emptyForm(ActionForm actionForm) {
        DynaActionForm form = (DynaActionForm) actionForm;
        form.set("oldPassword", null);
        form.set("newPassword", null);
        form.set("newPasswordRetry", null);
    }

}

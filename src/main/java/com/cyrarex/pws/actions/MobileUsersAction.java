/*
 * Prepares the mobile users page: it sets a row count, reuses or creates a per-session
 * MobileService that loads the client's mobile users into the session, and supplies the page's
 * translated texts as a map.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.mobile.MobileService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MobileUsersAction extends TemplateAction {

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String numRows = req.getParameter("numRows");
        // An absent numRows defaults to "50"; a given value is passed on as text without any
        // check.
        if (numRows == null) {
            numRows = "50";
        }
        req.setAttribute("numRows", numRows);

        PWSUser user = getUser(req);
        // The service is created once per session with the user of that first call and reused on
        // later loads, while the user list is fetched anew on each load.
        MobileService mobileService = (MobileService) req.getSession().getAttribute("mobileService");
        if(mobileService==null){
            mobileService = new MobileService(user);
            req.getSession().setAttribute("mobileService", mobileService);
        }
        req.getSession().setAttribute("mobileUserList", mobileService.findMobileUserByClient());
        setTranslatedPhrases(req, user);

        return mapping.getInputForward();
    }
    
    /**
     * Builds a map from t$-prefixed keys to texts translated for the user and puts it in the
     * request as phraseMap; each call builds a fresh map.
     */
    private  void setTranslatedPhrases(HttpServletRequest req, PWSUser user){
        Map<String, String> phraseMap = new HashMap<String, String>();
        phraseMap.put("t$ErrorChangePass", user.getTransText("Ошибка при изменении пароля мобильного пользователя"));
        phraseMap.put("t$PasswordRequired", user.getTransText("Необходимо задать пароль"));
        phraseMap.put("t$Denied", user.getTransText("Запретить"));
        phraseMap.put("t$ChangePassword", user.getTransText("Сменить пароль"));
        phraseMap.put("t$ErrorCreateLogin", user.getTransText("Ошибка при создании логина мобильного пользователя"));
        phraseMap.put("t$AccessEnable", user.getTransText("Разрешить"));
        phraseMap.put("t$ErrorDeleteLogin", user.getTransText("Ошибка при удалении логина мобильного пользователя"));
        phraseMap.put("t$Confirm", user.getTransText("Подтвердить"));
        phraseMap.put("t$Cancel", user.getTransText("Отменить"));
        phraseMap.put("t$OK", user.getTransText("OK"));
        phraseMap.put("t$EnterPassword", user.getTransText("Введите пароль"));
        phraseMap.put("t$CreationPassword", user.getTransText("Создание пароля"));
        phraseMap.put("t$ChangingPassword", user.getTransText("Изменение пароля"));
        // The {0} placeholder is left in the translated text; nothing here fills it.
        phraseMap.put("t$DenyAccess", user.getTransText("Запретить доступ для мобильного пользователя {0} ?"));
        phraseMap.put("t$PasswordChanged",user.getTransText("Пароль успешно изменен"));
        req.setAttribute("phraseMap", phraseMap);
    }
    
    
}

/*
 * Handles the login page: loadPage resets any current user, creates a PWSUser from empty
 * credentials and picks the display language, and loadHandler dispatches on the oper parameter to
 * either switch language or check credentials. The chosen language travels through a langID
 * cookie, the session attribute langID and the form field langId, and a later login reads it back
 * from the session. A login attempt passes, in order, checks for empty fields, authentication,
 * temporary block, expired subscription and blocked state, and each failure returns to the input
 * page with one translated error. Success either forwards to changeTempPassword or swaps the
 * session for a new id and forwards to changeSID.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.FeedBackMsg;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.SettingsMail;
import com.utils.common5.auth.AuthException;
import com.utils.common5.auth.Authenticator;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.auth.NotLoggedException;

import java.text.SimpleDateFormat;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class LoginAction extends TemplateAction{
    /**
     * Passed to FeedBackMsg as the message id that marks failed-login alerts.
     */
    public static final String ALERT_FAILED_LOGINS_ID = "-100";
    @Override
    protected void prepareData(ActionMapping am, ActionForm af, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        DynaActionForm daf=(DynaActionForm)af;
        // Puts the language list for the current user into the request as langs, for the page to
        // choose from.
        req.setAttribute("langs",PWSDictionary.getLangs(getUser(req)));
     }
    @Override
    protected ActionForward loadPage(ActionMapping am, ActionForm af, HttpServletRequest req,HttpServletResponse res) throws Exception {
        // Drops any logged-in user before the page is shown, so opening the login page ends the
        // previous login.
        Authenticator.removeUser(req);
        DynaActionForm daf=(DynaActionForm)af;
        // Passing null clears error messages left over from an earlier request.
        saveErrors(req,(ActionMessages)null);
        PWSUser user = null;
        // Empty credentials still yield a PWSUser object; here it serves for the language lookup
        // and is stored as the session user.
        user = PWSUser.authenticate(req,"","");
        req.getSession().setAttribute("user", user);
        String langID=null;
        Cookie[] cookies = req.getCookies();
            if(cookies!=null){
            for (Cookie cookie : cookies){
                // If several langID cookies are sent, the last one in the array wins; a null array
                // means the request carried no cookies.
                if(cookie.getName().equals("langID")) langID = cookie.getValue();
            }
        }
            // Without a cookie, the language falls back to the user's LANG_ID property.
            if(langID==null) langID = user.findPWSProperty("LANG_ID");
        user.setLanguage(langID);
        req.getSession().setAttribute("langID", langID);
        daf.set("langId", langID);
        return am.getInputForward();
    }

    /**
     * Records a failed-login alert as a FeedBackMsg and, when feedback is enabled for the user,
     * mails it using the mail settings. Every exception, including a NumberFormatException from a
     * non-numeric user id, is caught and only its message logged, so the login flow that called it
     * carries on.
     */
    private void alertFailedLogins(PWSUser user, String userIpAddr) {
      try {
        SettingsMail settingsMail = user.getSettingsMail();
        int webLoginID = Integer.parseInt(user.getId());
        log.warn("Attention! Many failed login attempts");
        log.warn(String.format(user.getTransText("Login = %1$s, Client = %2$s, IP = %3$s"), user.getLogin(), user.getName(), userIpAddr));
        // The stored message is the translated warning and the translated login/client/IP line
        // joined by a newline; the mail below sends the same two texts as subject and body.
        FeedBackMsg fb = new FeedBackMsg(userIpAddr, user.getName(), user.getEmail(), settingsMail.getEmailAdmin(),
                    user.getTransText("Внимание! Большое количество неуспешных попыток входа в личный кабинет.")+"\n"+
                    String.format(user.getTransText("Логин = %1$s, Клиент = %2$s, IP = %3$s"), user.getLogin(), user.getName(), userIpAddr),
                    ALERT_FAILED_LOGINS_ID, webLoginID);
        fb.save();
        String subjectAlert = user.getTransText("Внимание! Большое количество неуспешных попыток входа в личный кабинет.");
        String mailContent = String.format(user.getTransText("Логин = %1$s, Клиент = %2$s, IP = %3$s"), user.getLogin(), user.getName(), userIpAddr);
        if (user.isUseFeedback()) {
            fb.sendAlert(settingsMail, subjectAlert, mailContent);
        }
      } catch (Exception e) {
        log.error(e.getMessage());
      }
    }
    @Override
    protected ActionForward loadHandler(ActionMapping am, ActionForm af, HttpServletRequest req,HttpServletResponse res) throws Exception {
        ActionMessages actionErrors = new ActionMessages();
        DynaActionForm daf=(DynaActionForm)af;
        PWSUser user = getUser(req);
        // No oper parameter means a plain redisplay, oper=setLang changes the language, and any
        // other value is treated as a login attempt.
        if(req.getParameter("oper")==null){
            return am.getInputForward();
        }else if(req.getParameter("oper").equals("setLang")){
            String newLangID=daf.getString("langId"),lastLangID=user.getlang_id();
            // Only a real change writes the cookie, so choosing the current language leaves
            // cookie, user and session as they are.
            if(!newLangID.equals(lastLangID)){
                Cookie cookie = new Cookie("langID", newLangID);
                // Five 365-day years in seconds: 365*5*24*60*60 = 157,680,000, well inside int
                // range.
                cookie.setMaxAge(365*5*24*60*60);
                res.addCookie(cookie);
                user.setLanguage(newLangID);
                req.getSession().setAttribute("langID", newLangID);
            }
            return am.getInputForward();
        }else{
            // Login is checked before password, so a form with both empty shows only the login
            // error.
            if (daf.getString("login").equals("")) {
                actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Необходимо ввести логин."), false));
                saveErrors(req, actionErrors);
                return am.getInputForward();
            }
            if (daf.getString("password").equals("")) {
                actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Необходимо ввести пароль."), false));
                saveErrors(req, actionErrors);
                return am.getInputForward();
            }
            try {
                user = PWSUser.authenticate(req, daf.getString("login"), daf.getString("password"));
                // Uses the langID put in the session by loadPage or setLang; without it the user's
                // own language is kept.
                Object langAttr = req.getSession().getAttribute("langID");
                if (langAttr != null) user.setLanguage(langAttr.toString());
                user.setLogin(daf.getString("login"));
                req.getSession().setAttribute("user", user);
                // The alert is raised before the error message is chosen, for each attempt that
                // leaves the user not logged in.
                if (!user.isLoggedIn() && user.isAlertFailedLogins()) {
                    alertFailedLogins(user, req.getRemoteAddr());
                }


                // A failed login with no block date means wrong credentials.
                if ((!user.isLoggedIn()) && user.getTempLoginBlockToDate() == null) {
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Неправильные логин/пароль."), false));
                    saveErrors(req, actionErrors);
                    // Clearing the password keeps it from being written back into the redisplayed
                    // form; every failure branch below does the same.
                    daf.set("password", null);
                    return am.getInputForward();
                }

                // A failed login with a block date reports when the block ends, formatted as
                // day.month.year hour:minute:second.
                if ((!user.isLoggedIn()) && user.getTempLoginBlockToDate() != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Логин заблокирован до") + ' '
                            + formatter.format(user.getTempLoginBlockToDate()), false));
                    saveErrors(req, actionErrors);
                    daf.set("password", null);
                    return am.getInputForward();
                }

            } catch (AuthException ix) {
                // Authentication errors get the same text as wrong credentials, so the page shows
                // no difference between the two.
                actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Неправильные логин/пароль."), false));
                saveErrors(req, actionErrors);
                daf.set("password", null);
                return am.getInputForward();
            }

            // The user is already stored in the session by this point, so each refusal from here
            // on sets loggedIn back to false first.
            if (user.isSubscribeOutOfDate()) {
                user.setLoggedIn(false);
                actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Срок действия подписки истек."), false));
                saveErrors(req, actionErrors);
                daf.set("password", null);
                return am.getInputForward();
            }


            // Only BLOCKED is refused here; every other state continues to the password and
            // session step.
            switch (user.getState()) {
                case BLOCKED:
                    user.setLoggedIn(false);
                    actionErrors.add("error", new ActionMessage(getUser(req).getTransText("Извините, доступ к системе ограничен."), false));
                    saveErrors(req, actionErrors);
                    daf.set("password", null);
                    return am.getInputForward();
                default:
            }

            // A temporary password leads to the password-change page while the current session is
            // kept.
            if (user.isTempPassword()) {
                return am.findForward("changeTempPassword");
            } else {
                // заменяем сессию в браузере и в контексте
                String guid = UUID.randomUUID().toString();
                // The new JSESSIONID is a random UUID, scoped to the whole site, kept only for the
                // browser session, hidden from scripts, and marked secure when the request itself
                // was secure.
                Cookie persistentSessionCookie = new Cookie("JSESSIONID", guid);
                persistentSessionCookie.setPath("/");
                persistentSessionCookie.setMaxAge(-1);
                persistentSessionCookie.setHttpOnly(true);
                persistentSessionCookie.setSecure(req.isSecure());
                // reset clears buffered output, status and headers, so it must come before
                // addCookie or the new cookie would be wiped.
                res.reset();
                res.addCookie(persistentSessionCookie);
                // After the old session is invalidated the user is held only in the servlet
                // context, keyed by "user" plus the same id as the cookie.
                req.getSession().invalidate();
                req.getServletContext().setAttribute("user" + guid, user);
                return am.findForward("changeSID");
            }

        }
    }
    @Override
    protected void checkAuthentication(HttpServletRequest req) throws NotLoggedException, InsuffientRightsException {

    }

}

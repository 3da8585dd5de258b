/*
 * Logs the user out: it invalidates the session, removes the user from Authenticator, clears the
 * response, adds an expired JSESSIONID cookie for path / and forwards to LOGIN.
 */
package com.cyrarex.pws.actions;

import com.utils.common5.auth.Authenticator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExitAction extends Action {

  public static final String LOGIN = "LOGIN";
  
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    request.getSession().invalidate();
    Authenticator.removeUser(request);
    Cookie persistentSessionCookie = new Cookie("JSESSIONID", ""); 
    persistentSessionCookie.setPath("/");
    // A max age of 0 tells the browser to delete its JSESSIONID cookie at once.
    persistentSessionCookie.setMaxAge(0);
    // reset runs before addCookie, because reset would also discard cookies already added.
    response.reset();
    response.addCookie(persistentSessionCookie);
    return mapping.findForward(LOGIN);
  }
}

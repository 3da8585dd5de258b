package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Moves the PWSUser kept in the servlet context under "user" plus the session id into the session.
 */
public class ChangeSID extends Action {

    protected Log log = LogFactory.getLog(this.getClass());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
            // Moves the user stored in the servlet context under the session id into the session
            HttpSession session = request.getSession(true);
            // Uses getSession(true); a session without a matching context entry keeps its current
            // attributes.
            PWSUser user = (PWSUser) request.getServletContext().getAttribute("user" + session.getId());
            if (user != null) {
                session.setAttribute("userPrinipal", user);
                session.setAttribute("user", user);
            }
            // Removes the context entry so each user handed over this way is picked up only once.
            request.getServletContext().removeAttribute("user" + session.getId());
            return mapping.findForward("main");
    }

}

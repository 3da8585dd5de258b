/*
 * Base for Struts actions that run a fixed sequence in execute: an authentication check, postback
 * detection through the Struts transaction token, the processBefore and prepareData hooks, then
 * either form validation followed by loadHandler or a plain loadPage, and finally processAfter.
 * Subclasses must supply loadPage and may override the hooks, loadHandler and getPagePermission. A
 * new token is saved on every pass, so resubmitting a stale form counts as a first visit and only
 * re-renders the page. Any exception, authentication failures included, stops the sequence and
 * propagates to Struts.
 */
package com.utils.common5.struts;

import com.cyrarex.pws.PWSUser;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.auth.LoggedPagePermission;
import com.utils.common5.auth.NotLoggedException;
import com.utils.common5.auth.PagePermission;
import com.utils.common5.dbms.RepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

public abstract class AAction extends Action {

    protected Log log = LogFactory.getLog(this.getClass());

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
                                 HttpServletResponse res) throws Exception {
        ActionForward forward = null;
        try {
            checkAuthentication(req);
            // isTokenValid is true only when the request carries the token currently stored in the
            // session, which marks the request as a submission of the page rendered last.
            boolean isPostBack = isTokenValid(req);
            processBefore(mapping, actionForm, req, res, isPostBack);
            prepareData(mapping, actionForm, req, res);
            if (isPostBack) {
                saveToken(req);
                // Validation runs only on postbacks, so the mapping must supply a non-null form
                // for any page that is submitted.
                ActionErrors validErrors = actionForm.validate(mapping, req);
                if (validErrors != null && !validErrors.isEmpty()) {
                    ActionMessages errors = new ActionMessages();
                    // ActionErrors are copied into ActionMessages and saved on the request, so the
                    // re-rendered page can show them; loadHandler is skipped in that case.
                    errors.add(validErrors);
                    saveErrors(req, errors);
                    forward = loadPage(mapping, actionForm, req, res);
                } else {
                    forward = loadHandler(mapping, actionForm, req, res);
                }
            } else {
                saveToken(req);
                forward = loadPage(mapping, actionForm, req, res);
            }
            // Runs only when every earlier step finished without throwing.
            processAfter(mapping, actionForm, req, res, isPostBack);
            return forward;
        } catch (RepositoryException e) {
            throw e;
        }
    }

    /**
     * A principal that exists but is not logged in is rejected even on pages with no permission
     * object. Otherwise a null permission makes the page open, and a non-null one is checked for
     * login first (NotLoggedException) and then for access (InsuffientRightsException). The
     * principal must be a PWSUser or null, or the cast throws.
     */
    protected void checkAuthentication(HttpServletRequest req) throws NotLoggedException, InsuffientRightsException {

        PagePermission pagePermission = getPagePermission(req);

        PWSUser user = (PWSUser) req.getUserPrincipal();
        if (user != null && !user.isLoggedIn())
            throw new NotLoggedException();

        if (pagePermission == null) {
            return;
        }
        if (!pagePermission.checkForAuth()) {
            throw new NotLoggedException();
        }
        if (!pagePermission.checkForAccess()) {
            throw new InsuffientRightsException();
        }
    }

    /**
     * By default, pages require what LoggedPagePermission enforces for the current principal;
     * override and return null to make a page public.
     */
    protected PagePermission getPagePermission(HttpServletRequest req) {
        return new LoggedPagePermission(req.getUserPrincipal());
    }

    protected void processBefore(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
                                 HttpServletResponse res, boolean isPostBack) throws Exception {
    }

    protected void processAfter(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,

                                HttpServletResponse res, boolean isPostBack) throws Exception {
    }

    protected abstract ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
                                              HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * Actions without separate submit handling simply re-render the page after a valid postback.
     */
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm,
                                        HttpServletRequest req, HttpServletResponse res) throws Exception {
        return loadPage(mapping, actionForm, req, res);
    }

    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
                               HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

}

/*
 * Struts base action that gives subclasses the request principal as a PWSUser and the same
 * login-and-permission check that AAction runs. It does not override execute, so subclasses must
 * call checkAuthentication themselves before doing protected work.
 */
package com.utils.common5.struts;

import com.cyrarex.pws.PWSUser;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.auth.LoggedPagePermission;
import com.utils.common5.auth.NotLoggedException;
import com.utils.common5.auth.PagePermission;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;

public class BaseAction extends Action {

    protected Log log = LogFactory.getLog(this.getClass());

    public PWSUser getUser(HttpServletRequest req) {
        // Returns null when no principal is set; any principal other than a PWSUser makes the cast
        // throw.
        return (PWSUser) req.getUserPrincipal();
    }

    /**
     * Same order as in AAction: a present but logged-out user fails first, a null permission
     * allows the page, then login is checked before access.
     */
    protected void checkAuthentication(HttpServletRequest req) throws NotLoggedException, InsuffientRightsException {

        PagePermission pagePermission = getPagePermission(req);

        PWSUser user = (PWSUser) req.getUserPrincipal();
        if (user != null && !user.isLoggedIn())
            throw new NotLoggedException();

        if (pagePermission == null)
            return;
        if (!pagePermission.checkForAuth())
            throw new NotLoggedException();
        if (!pagePermission.checkForAccess())
            throw new InsuffientRightsException();
    }

    protected PagePermission getPagePermission(HttpServletRequest req) {
        // Subclasses override this to choose the page's permission, or return null to skip the
        // login and access checks.
        return new LoggedPagePermission(req.getUserPrincipal());
    }
}

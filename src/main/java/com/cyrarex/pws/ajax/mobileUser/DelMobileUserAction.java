/*
 * Deletes the mobile login named in the form when it belongs to the signed-in client, following
 * the same steps as ChangePasswordAction. The MobileService is taken from, or first stored in, the
 * "mobileService" session attribute shared with the add and change-password actions. A login of
 * another client gets HTTP 400 "No such login", and an exception gets HTTP 500. A successful
 * delete and an unknown login both end with an empty response.
 */
package com.cyrarex.pws.ajax.mobileUser;

import com.caucho.env.repository.RepositoryException;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.mobile.MobileService;
import com.cyrarex.pws.blogic.mobile.MobileUser;
import com.cyrarex.pws.forms.DelMobileUserForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelMobileUserAction extends BaseAction {

    private static Log log = LogFactory.getLog(ChangePasswordAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        PWSUser user = getUser(request);

        DelMobileUserForm delMobileUserForm = (DelMobileUserForm) actionForm;

        // Checked before the try block, so a missing user throws rather than being turned into a
        // 500.
        if (user == null) {
            throw new InsuffientRightsException();
        }
        try {

            checkAuthentication(request);
            MobileService mobileService = (MobileService) request.getSession().getAttribute("mobileService");
            if (mobileService == null) {
                mobileService = new MobileService(user);
                request.getSession().setAttribute("mobileService", mobileService);
            }


            try {
                // The form id is treated as the user name of the login to delete.
                MobileUser mobileUser = mobileService.findMobileUserByUserName(delMobileUserForm.getId());
                // With no login found, nothing is deleted and nothing is written.
                if (mobileUser != null)
                    if(mobileUser.getClientId().equals(user.getClientId())) {
                        // Reached only when the stored client id equals the current user's client
                        // id.
                        mobileService.delMobileUser(mobileUser);

                    } else {
                        // A login of another client is answered as if it did not exist.
                        log.error("Login " + mobileUser.getUserName() + " not found (client id = "+ user.getClientId()+")");
                        response.sendError(400, "No such login");
                    }

            } catch (RepositoryException e) {
                log.error(e.getMessage());
                response.sendError(500);
            }
        } catch (Exception e) {
            log.error("action error " + e.getMessage());
            response.sendError(500);
            return null;
        }


        return null;

    }
}

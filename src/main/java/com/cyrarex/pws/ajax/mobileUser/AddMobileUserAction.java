/*
 * Creates a mobile login for one of the current client's cards, using the id and password from the
 * form. The card is looked up through a MobileService cached under the "mobileService" session
 * attribute, which the change-password and delete actions share. The new user copies the card
 * number, holder name and client id from the found record. A card of another client gets HTTP 400,
 * and an exception gets HTTP 500. Success and an unknown card both end with an empty response.
 */
package com.cyrarex.pws.ajax.mobileUser;

import com.caucho.env.repository.RepositoryException;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.mobile.MobileService;
import com.cyrarex.pws.blogic.mobile.MobileUser;
import com.cyrarex.pws.forms.AddMobileUserForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddMobileUserAction extends BaseAction {

    private static Log log = LogFactory.getLog(ChangePasswordAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        PWSUser user = getUser(request);

        AddMobileUserForm mobileUserForm = (AddMobileUserForm) actionForm;

        // Checked after the form cast but before the try block, so a missing user throws instead
        // of becoming a 500.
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
                MobileUser mobileUser = mobileService.findMobileUserByCard(mobileUserForm.getId());
                // When no card is found, neither branch runs and nothing is written to the
                // response.
                if (mobileUser != null)
                    if(mobileUser.getClientId().equals(user.getClientId())) {
                        // The form id serves both as the key for the card lookup and as the new
                        // user's own id.
                        MobileUser newMobileUser = new MobileUser(mobileUserForm.getId(), mobileUser.getCardNumber(), mobileUser.getNameHolder(), mobileUser.getClientId());
                        mobileService.addMobileUser(newMobileUser, mobileUserForm.getPassword());

                    } else {
                        // A card of another client is logged and answered as if it did not exist.
                        log.error("Card " + mobileUser.getCardNumber() + " for creating mobile user not found (client id = "+ user.getClientId()+")");
                        response.sendError(400, "No such card");
                    }

            } catch (RepositoryException e) {
                log.error(e.getMessage());
                // This inner path does not return here but falls through to the same null return
                // at the end.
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

/*
 * Toggles the signed-in user's subscription. The page load only shows the input page. A submit
 * carrying a subscribe field switches an active subscription off, or switches any other state on,
 * and then forwards to main.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SubscribeAction extends TemplateAction {

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        return mapping.getInputForward();
    }


    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;
        // Without the subscribe field nothing changes, but the forward to main still happens.
        if (form.get("subscribe") != null) {
            if (getUser(req).getState() == PWSUser.State.ACTIVE_SUBSCR) {
                getUser(req).unSubscribe();
            } else {
                getUser(req).subscribe();
            }
        }
        return mapping.findForward("main");
    }
}

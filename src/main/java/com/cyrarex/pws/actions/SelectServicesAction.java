/*
 * Loads the services returned by PWSDictionary.getServiceOnClient for the logged-in user and
 * stores them in the HTTP session under "services" before returning to the input page. Nothing is
 * loaded when there is no user principal or no form.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.forms.SelectServicesForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelectServicesAction extends Action {

    protected Log log = LogFactory.getLog(getClass());

    /*
     * Overriden method of Action class (action xml file should be configured as
     * standard action class) (non-Javadoc)
     * 
     * @see
     * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping
     * , org.apache.struts.action.ActionForm,
     * javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        SelectServicesForm servForm = (SelectServicesForm) form;
        PWSUser user = getUser(request);

        if (user != null && servForm != null) {
            List<PWSDictionaryEntry> services = PWSDictionary.getServiceOnClient(user);
            // The session attribute outlives this request and is overwritten each time this action
            // runs with a user and a form.
            request.getSession().setAttribute("services", services);
        }

        return mapping.getInputForward();
    }
    
    public PWSUser getUser(HttpServletRequest req) {

        // The user is the request principal cast to PWSUser; it is null when the request is not
        // authenticated, which execute checks.
        return (PWSUser) req.getUserPrincipal();
    }

}

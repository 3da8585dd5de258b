/*
 * Struts page action that puts the logged-in user's accounts into request attributes. Unless the
 * user's online client id is the marker "no_client", it also adds the online limit services and
 * the limit client loaded for that user.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlLimitClient;
import com.cyrarex.pws.blogic.OnlLimitService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AccountsAction extends TemplateAction {

	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {

		PWSUser user = getUser(req);
		req.setAttribute("accounts", user.getAccounts());
		// With the "no_client" marker no limit data is fetched, and null attributes are set
		// explicitly so the page treats them as absent.
		if(user.getOnlClientId().equals("no_client")) {
			req.setAttribute("onlLimitList", null);
			req.setAttribute("onlLimitClient", null);
		}
		else{
			req.setAttribute("onlLimitList", OnlLimitService.getOnlLimitService(user));
			req.setAttribute("onlLimitClient", OnlLimitClient.getOnlLimitClient(user));
		}

		return mapping.getInputForward();
	}
}

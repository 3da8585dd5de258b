/*
 * Prepares the help page. prepareData works out, once per user object, the path of a help document
 * in the web root and caches it on the user. loadPage picks a variant number from the user's flags
 * and puts the matching help entries into the request.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSHelp;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HelpAction extends TemplateAction {
	protected void prepareData(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		PWSUser user = getUser(req);
		// An empty string records that no file was found, so later requests skip the lookup
		// because the path is no longer null.
		if (user.getHelpFilePath() == null) {
			ServletContext servletContext = req.getSession()
					.getServletContext();
			// getRealPath can return null when the content is not on the file system; a null path
			// and a missing file both end as "".
			String webContentRoot = servletContext
					.getRealPath("/HELP.DOC");
			File f = webContentRoot == null ? null : new File(webContentRoot);
			if (f != null && f.exists()) {
				user.setHelpFilePath(webContentRoot);
			} else {
				user.setHelpFilePath("");
			}
		}
	}
	
	protected ActionForward loadPage(ActionMapping mapping, 
			ActionForm actionForm, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		
		// The variant is 2 for Lnr users, 3 for Bonus users and 1 otherwise. Lnr is checked first,
		// so a user with both flags gets 2.
		int vType = 1;
		if (getUser(req).isLnr()) {
			vType = 2;
		} else if (getUser(req).isBonus()) {
			vType = 3;
		} else {
			vType = 1;
		}
		
		req.setAttribute("helpes", PWSHelp.getHelpes(getUser(req), vType));
		
		return mapping.getInputForward();
	}

}

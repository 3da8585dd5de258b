/*
 * Loads the online card-limit request page: the numRows parameter goes into a request attribute,
 * defaulting to "50" when absent. The user's full RequestListOnlLimitCard list is stored in the
 * session under that name for the page to read.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportOnlCardLimsAction extends TemplateAction
{

	@Override
	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception
	{

		String numRows = req.getParameter("numRows");
		
		if(numRows==null) numRows="50";
		req.setAttribute("numRows", numRows);
		
		PWSUser user = getUser(req);
		req.getSession().setAttribute("RequestListOnlLimitCard", user.getRequestListOnlLimitCard().getAllRequestOnlLimitCardList());
			return mapping.getInputForward();
	}

		

}

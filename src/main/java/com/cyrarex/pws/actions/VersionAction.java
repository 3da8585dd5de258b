/*
 * Shows the version page: loadPage forwards straight to the mapping's input page, and this class
 * prepares no data of its own.
 */
package com.cyrarex.pws.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VersionAction extends TemplateAction {

	protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
		return mapping.getInputForward();
	}

}

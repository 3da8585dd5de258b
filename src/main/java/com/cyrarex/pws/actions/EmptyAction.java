/*
 * Struts action with no logic of its own: loadPage only returns the mapping's input forward, and
 * prepareData is left as inherited from TemplateAction.
 */
package com.cyrarex.pws.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EmptyAction extends TemplateAction {

    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
      return mapping.getInputForward();
    }
}

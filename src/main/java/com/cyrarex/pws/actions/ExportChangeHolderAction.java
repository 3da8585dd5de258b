/*
 * Holder-change export action whose loadPage returns the mapping's input forward without reading
 * or changing any request, session or form data.
 */
package com.cyrarex.pws.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportChangeHolderAction extends TemplateAction {

  protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
    return mapping.getInputForward();
  }
}

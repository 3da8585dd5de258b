/*
 * POS price export action: loadPage reads the posPrice session attribute as a list of PWSPosPrice
 * through an unchecked raw cast and returns the mapping's input forward without changing anything.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSPosPrice;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportReportPosPricesAction extends TemplateAction {
  @Override
  protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
    List<PWSPosPrice> posPrices = (List) req.getSession().getAttribute("posPrice");
    return mapping.getInputForward();
  }
}

/*
 * Supplies the lists for a card-service form through TemplateAction hooks. prepareData sets
 * request attributes for the selectable cards, the services of the chosen card for the form's
 * changeType, and the currency flag of the chosen service. loadPage only returns the input page.
 * loadHandler rebuilds just the services list for the current cardId and changeType and returns
 * the same page.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.blogic.PWSDictionary;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class srvOnCardDRAction extends TemplateAction {
    private static Log log = LogFactory.getLog(srvOnCardDRAction.class);

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;

        //даем выбрать только те карты, по которым есть действующая услуга
        req.setAttribute("cards", PWSDictionary.getOnceCardsWithHolder(getUser(req),true));
        //даем выбрать только те услуги, по которым у нас есть возможность пополнения
        req.setAttribute("services", getUser(req).getOnceAccounts(form.getString("cardId"),(String) form.get("changeType"),true));

        // The flag is stored twice: as a string in the form's isCurr field (1 becomes "1") and as
        // an Integer request attribute named is_currency.
        int isCurrency = getUser(req).getIsCurrency(form.getString("serviceId"));
        form.set("isCurr", String.valueOf(isCurrency));
        req.setAttribute("is_currency", isCurrency);
    }


    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        return mapping.getInputForward();
    }

    /**
     * Only the services attribute is recomputed here. The cards list and is_currency are not set
     * by this method.
     */
    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;
        //даем выбрать только те услуги, по которым у нас есть возможность пополнения
        req.setAttribute("services", getUser(req).getOnceAccounts(form.getString("cardId"),(String) form.get("changeType"),true));
        return mapping.getInputForward();
    }
}

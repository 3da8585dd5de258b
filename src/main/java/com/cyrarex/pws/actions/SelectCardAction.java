/*
 * Builds a filtered list of cards for a single-card selection page and hands it to the form.
 * prepareData fills the operator drop-down and may take the filter type from a request attribute.
 * loadHandler always rebuilds the filtered query. loadPage rebuilds it only when the request has
 * no displaytag page parameter for the "card" table. processSetCards picks a named query by filter
 * type, adds an optional card-number condition with a positional parameter, and stores query and
 * parameters on the user, whose getCardsForFilter list is then set on the form by fillData.
 */
package com.cyrarex.pws.actions;

import static com.cyrarex.pws.blogic.FilterQuery.Operator.LIKE;
import static com.cyrarex.pws.blogic.FilterQuery.Operator.NULL_OP;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.FilterQuery;
import com.cyrarex.pws.blogic.FilterQuery.Operator;
import com.cyrarex.pws.blogic.PWSCard;
import com.cyrarex.pws.forms.SelectCardForm;
import com.utils.common5.dbms.QueryParam;
import com.utils.common5.dbms.QueryParams;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.displaytag.util.ParamEncoder;

public class SelectCardAction extends TemplateAction {

    protected Log log = LogFactory.getLog(getClass());

    // ================================= Overriden methods
    // ============================

    @Override
    public ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        PWSUser user = getUser(request);
        SelectCardForm form = (SelectCardForm) actionForm;

        // The displaytag parameter name for paging the "card" table is encoded from the table id.
        // Its presence means the user is paging through results already stored on the user, so
        // they are reused; its absence is treated as a fresh filter submission.
        String pageNum = request.getParameter(new ParamEncoder("card").encodeParameterName("p"));
        boolean filterAction = (pageNum == null);

        if (filterAction) {
            // user applying filters --> we must filter records
            processSetCards(user,form);
        }

        fillData(form, user.getCardsForFilter());
        return mapping.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception {

        PWSUser user = getUser(req);
        SelectCardForm form = (SelectCardForm) actionForm;
               
        // Unlike loadPage, the list is rebuilt here whether or not a page parameter is present.
        processSetCards(user,form);

        fillData(form, user.getCardsForFilter());
        return mapping.getInputForward();
    }

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception {

        SelectCardForm cardForm = (SelectCardForm) actionForm;
        ArrayList<LabelValueBean> cardFilterList = new ArrayList<>();
        // Each option's label is the operator symbol and its value the operator index; the chosen
        // index comes back through Operator.getByIndex in processSetCards. Only the LIKE label is
        // passed through the user's translation.
        cardFilterList.add(new LabelValueBean(Operator.EQ.getSymbol(), Operator.EQ.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.GT.getSymbol(), Operator.GT.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.LT.getSymbol(), Operator.LT.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.GT_EQ.getSymbol(), Operator.GT_EQ.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.LT_EQ.getSymbol(), Operator.LT_EQ.getIndex()));
        cardFilterList.add(new LabelValueBean(getUser(req).getTransText(Operator.LIKE.getSymbol()), 
                Operator.LIKE.getIndex()));
        cardForm.setCardFilterList(cardFilterList);
        
        // A filterType request attribute overrides the form's value; its string form must parse as
        // an int or a NumberFormatException is thrown.
        if(req.getAttribute("filterType")!=null) {
            cardForm.setFilterType(Integer.parseInt(req.getAttribute("filterType").toString()));
        }
    }

    // ================================= Privates methods
    // ==============================

    /**
     * Load data from database and put all that data in session
     */
    private void processSetCards(PWSUser user, SelectCardForm form) 
            throws Exception {
        
        // Stays null unless the user may only see their own cards, in which case that cardholder
        // id becomes the second query parameter.
        String CardHolderId = null;

        // check if user can access only own card
        if (user.accessOwnCardsOnly()) {
            CardHolderId = user.getCardholderId();
        }       
        
        // Client id and cardholder id occupy positional slots 1 and 2, which is why maxIndex
        // starts at 2 and a filter value gets slot 3.
        QueryParams params = new QueryParams(user.getClientId(),CardHolderId);
        int maxIndex = 2;     
        
        // select sql query
        String queryName = "";
        // Filter types 0 to 3 each select a named query; any other value leaves the query name
        // empty.
        if(form.getFilterType()==0) {
            queryName = "workcards";
        } else if(form.getFilterType()==1) {
            queryName = "workcardsWithElectrPurse";
        } else if(form.getFilterType()==2) {
            queryName = "onl_card_num";
        } else if(form.getFilterType()==3) {
            queryName = "blockedByUserCards";
        }
        
        FilterQuery filteredQuery = new FilterQuery(queryName);
        
        // add filter conditions
        Operator operCard = Operator.getByIndex(form.getCardFilterID());
        // A condition is added only when an operator other than NULL_OP is chosen and the value is
        // not blank; getCardFilter is trimmed directly, so it must not be null.
        if (operCard != NULL_OP && !form.getCardFilter().trim().isEmpty()) {
            // if filter chosen and input value defined, add filter conditions
            String fieldName = "c.card_number";           
            // The query for filter type 2 names its card-number column c.card_num instead of
            // c.card_number.
            if(form.getFilterType()==2) {
                fieldName = "c.card_num";
            }     
             
            String filterStr = form.getCardFilter().trim();
            if (operCard == LIKE) {
                // LIKE becomes a contains match on card number concatenated with cardholder name
                // (SQL ||). For example, "1234" becomes "%1234%" and matches a card whose number
                // or holder name contains 1234.
                filterStr = "%" + filterStr + "%";
                filteredQuery.addCriterion(fieldName+" || ch.card_holder_name", 
                        operCard,"?"); 
            } else {
                filteredQuery.addCriterion(fieldName,operCard,"?");
            }
            // Takes slot 3, right after client id and cardholder id.
            QueryParam param = new QueryParam(maxIndex+1, filterStr); 
            maxIndex++;
            params.add(param);
        }

        // save in session list of cards with filters applied
        user.setCardsForFilter(filteredQuery.getFilterQuery(), params);
    }

    /**
     * Organize displaying data
     */
    private void fillData(SelectCardForm form, List<PWSCard> cardsList) {

        // No slicing happens here; the full list read from the user is set on the form.
        form.setCardsForDisplay(cardsList);
    }

}

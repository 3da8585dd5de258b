/*
 * Drives a two-list card picker: cards found by a filter are kept on the user, and cards already
 * chosen are kept on the form. Requests with both action and card move one card, and requests with
 * only an action move all cards. Other requests without a page parameter for either table rebuild
 * both lists from the database. Before any of this, the form's selected-cards string is validated.
 * Cards inserted into either list keep ascending numeric id order. fillData pages the found list
 * by hand, using the page number and row count from the form.
 */
package com.cyrarex.pws.actions;

import static com.cyrarex.pws.blogic.FilterQuery.CriterionCondition.AND_COND;
import static com.cyrarex.pws.blogic.FilterQuery.CriterionCondition.OR_COND;
import static com.cyrarex.pws.blogic.FilterQuery.Operator.IN_LIST;
import static com.cyrarex.pws.blogic.FilterQuery.Operator.LIKE;
import static com.cyrarex.pws.blogic.FilterQuery.Operator.NOT_IN_LIST;
import static com.cyrarex.pws.blogic.FilterQuery.Operator.NULL_OP;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.FilterQuery;
import com.cyrarex.pws.blogic.FilterQuery.Operator;
import com.cyrarex.pws.blogic.PWSCard;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.forms.SelectCardsForm;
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

public class SelectCardsAction extends TemplateAction {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * The user is the request principal, so the request must be authenticated with a PWSUser
     * principal or the cast fails.
     */
    @Override
    public PWSUser getUser(HttpServletRequest req) {

        return (PWSUser) req.getUserPrincipal();
    }

    // ================================= Overriden methods
    // ============================

    @Override
    protected ActionForward loadPage(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception {

        SelectCardsForm form = (SelectCardsForm) actionForm;

        // A non-empty selected-cards string that fails ValidationUtils.validateCardList aborts the
        // request with an exception; an empty string passes.
        if(!form.getSelectedCardsAsString().isEmpty()  && !ValidationUtils.validateCardList(form.getSelectedCardsAsString())) {
            log.error("Abnormal activity: Cards selection");            
            throw new Exception("Abnormal activity: Cards selection");                
        }
        PWSUser user = getUser(req);       
        
        String action = req.getParameter("action");
        String card = req.getParameter("card");
        boolean filterAction = false;
        
        // action plus card moves one card, action alone moves all, neither may trigger a rebuild.
        // An unrecognised action value moves nothing but still regenerates the string.
        if (action != null && card != null) {
            // user select or delete card --> we must move record from one list to another list in session            
            if (action.equals("select")){
                selectCardAction(form,user, card);
            } else if(action.equals("remove")) {
                removeCardAction(form,user, card);
            }
            
            // Regenerating the string after a move keeps it in step with the selected list, which
            // the validation and the query builders read on later requests.
            form.updateSelectedCardsAsString();
        } else if (action != null) {
            // user use select all or remove all buttons --> we must move all records from one list to another list in session
            if (action.equals("selectAll")) {
                selectAllCardsAction(form, user);
            } else if (action.equals("removeAll")){
                removeAllCardsAction(form, user);
            }
            
            form.updateSelectedCardsAsString();
        } else {
            // work with parameters from request.
            String pageStr = req.getParameter(new ParamEncoder("cards").encodeParameterName("p"));
            String pageStrSelect = req.getParameter(new ParamEncoder("selectedCards").encodeParameterName("p"));            
            // A rebuild happens only when neither table has a page parameter; paging either table
            // keeps the current lists.
            filterAction = ((pageStr == null) && (pageStrSelect == null));
        }
                    
        if (filterAction) {
            // user applying filters --> we must filter records
            setSelectedCards(user,form);
            setCards(user,form);       
            // Sets "true" in place of the "false" written by prepareData, signalling that the
            // lists were rebuilt; the found list goes back to page 1.
            req.setAttribute("clearStatus", "true");
            form.setPageNumFound(1);
        }
        
        fillData(form, user.getCardsForFilter());
        return mapping.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse res) throws Exception {

        SelectCardsForm form = (SelectCardsForm) actionForm;
        
        if(!form.getSelectedCardsAsString().isEmpty()  && !ValidationUtils.validateCardList(form.getSelectedCardsAsString())) {
            log.error("Abnormal activity: Cards selection");            
            throw new Exception("Abnormal activity: Cards selection");                
        }
               
        PWSUser user = getUser(req);
        // Only the found list is re-queried here; the selected list on the form is left as it is.
        setCards(user,form);
        form.setPageNumFound(1);
        fillData(form, user.getCardsForFilter());
        req.setAttribute("clearStatus", "true");
                
        return mapping.getInputForward();
    }
    
    private void setSelectedCards(PWSUser user, SelectCardsForm form) 
            throws Exception{       
        
        FilterQuery filteredQuery = queryFor(form.getFilterType());
        QueryParams params = paramsFor(user,form);
        
        // With a selection, one AND criterion is added, and each selected number becomes an OR
        // sub-criterion of criterion 0 using IN_LIST. Index 0 refers to that AND criterion because
        // queryFor returns a fresh query. With no selection, a single IN_LIST criterion with a
        // null value is added instead.
        if(!form.getSelectedCardsAsString().isEmpty()) {
            filteredQuery.addCriterion(AND_COND);  
            ArrayList<String> cards = form.getSelectedCardsAsStrings();
            for(String card : cards) {
                filteredQuery.addSubCriterion(0," c.card_number ", 
                        IN_LIST, card, OR_COND);
            }
        } else {
            filteredQuery.addCriterion("c.card_number",IN_LIST,null);
        }
        
        user.setSelectedCardsForFilter(filteredQuery.getFilterQuery(), params);
        form.setSelectedCards(user.getSelectedCardsForFilter());
    }
    
    private void setCards(PWSUser user, SelectCardsForm form) 
            throws Exception{
        
        FilterQuery filteredQuery = queryFor(form.getFilterType());
        QueryParams params = paramsFor(user,form);
        // The filter value takes the next positional index after the parameters already set by
        // paramsFor.
        int maxIndex = params.size();
        
        // add cards filter conditions
        Operator operCard = Operator.getByIndex(form.getCardFilterID());
        if (operCard != NULL_OP && !form.getCardFilter().trim().isEmpty()) {
            String filterStr = form.getCardFilter().trim();
            if (operCard == LIKE) {
                // LIKE is a contains match on card number concatenated with holder name. For
                // example, "77" becomes "%77%".
                filterStr = "%" + filterStr + "%";
                filteredQuery.addCriterion("c.card_number || ch.card_holder_name", 
                        operCard,"?");    
            } else {
                filteredQuery.addCriterion("c.card_number",operCard,"?");
            }
            QueryParam param = new QueryParam(maxIndex+1, filterStr); 
            maxIndex++;
            params.add(param);           
        }
        
        // One NOT_IN_LIST criterion per selected card keeps chosen cards out of the found list;
        // for example, three selected cards add three criteria.
        if(!form.getSelectedCardsAsString().isEmpty()) {
            ArrayList<String> cards = form.getSelectedCardsAsStrings();
            for(int i=0;i<cards.size();i++){
                filteredQuery.addCriterion("c.card_number",NOT_IN_LIST,
                        cards.get(i));
            }
        }                
       
        user.setCardsForFilter(filteredQuery.getFilterQuery(), params);          
    }
    
    private FilterQuery queryFor(int filterType) 
            throws CloneNotSupportedException {
        
        String queryName = "";
        // Only filter types 0 and 1 map to a query; any other type yields an empty query name.
        if(filterType==0) {
            queryName = "cards";            
        } else if(filterType==1) {
           queryName = "workcardsWithElectrPurse";   
        } 
        
        return new FilterQuery(queryName);
    }
    
    private QueryParams paramsFor(PWSUser user, SelectCardsForm form) {
        String cardHolderId = null;
        if (user.accessOwnCardsOnly()) {
            cardHolderId = user.getCardholderId();
        }
        
        // set parameters to sql queries
        QueryParams params = new QueryParams();
        if(form.getFilterType()==0) {
           // Type 0 takes language id, client id, the cardholder id (null unless own-cards-only)
           // and 1 or 0 for the VC flag. Type 1 takes only client and cardholder. Any other type
           // keeps the empty QueryParams.
           params = new QueryParams(user.getlang_id(), user.getClientId(), 
                   cardHolderId, (form.isWithVCCard()?1:0));           
        } else  if(form.getFilterType()==1) {
            params = new QueryParams(user.getClientId(),cardHolderId);  
        } 
        
        return params;
    }

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse res) throws Exception {
   
        SelectCardsForm cardsForm = (SelectCardsForm) actionForm;

        String pageNumFound = req.getParameter(new ParamEncoder("cards").encodeParameterName("p"));
        String pageNumSelected = req.getParameter(new ParamEncoder("selectedCards").encodeParameterName("p"));      
        
        // The flag changes only when "vc" is present; any value other than "true" clears it.
        if (req.getParameter("vc") != null)
            cardsForm.setWithVCCard(req.getParameter("vc").equals("true"));
        
        if(pageNumFound != null) {
            // Page numbers go through Integer.parseInt, so a non-numeric value throws
            // NumberFormatException.
            cardsForm.setPageNumFound(Integer.parseInt(pageNumFound));
        }
        
        if(pageNumSelected != null) {
            cardsForm.setPageNumSelected(Integer.parseInt(pageNumSelected));
        }
        
        ArrayList<LabelValueBean> cardFilterList = new ArrayList<>();
        cardFilterList.add(new LabelValueBean(Operator.EQ.getSymbol(), 
                Operator.EQ.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.GT.getSymbol(), 
                Operator.GT.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.LT.getSymbol(), 
                Operator.LT.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.GT_EQ.getSymbol(), 
                Operator.GT_EQ.getIndex()));
        cardFilterList.add(new LabelValueBean(Operator.LT_EQ.getSymbol(), 
                Operator.LT_EQ.getIndex()));
        cardFilterList.add(new LabelValueBean(getUser(req).getTransText(Operator.LIKE.getSymbol()), 
                Operator.LIKE.getIndex()));
        // Default for requests that do not rebuild; loadPage and loadHandler set "true" when they
        // rebuild the lists.
        req.setAttribute("clearStatus", "false");
        
        cardsForm.setCardFilterList(cardFilterList);
    }

    // ================================= Privates methods
    // ==============================

    // ---------------------------------------------------------------------- Part of work with cards

    private void fillData(SelectCardsForm form,	List<PWSCard> cardsList) {
        
        // For example, page 3 with 10 rows gives 20 to 30, clipped to the list size. If cards
        // moved away and the list now has 18, firstRec 20 is not below lastRec 18, so it steps
        // back once to 10 to 18 on page 2. Only one step back is taken.
        int firstRec = (form.getPageNumFound()-1) * form.getNumRows();
        int lastRec = firstRec + form.getNumRows();
        if (lastRec >= cardsList.size())
            lastRec = cardsList.size();
        if(firstRec >= lastRec && cardsList.size()>0 && 
                form.getPageNumFound()>1) {
            firstRec -= form.getNumRows();
            form.setPageNumFound(form.getPageNumFound()-1);
        }
        
        // An empty range, as with an empty list, leaves the form with null instead of an empty
        // sublist.
        if(firstRec<lastRec) {
            form.setCardsForDisplay(cardsList.subList(firstRec, lastRec));
        } else {
           form.setCardsForDisplay(null);
        }   
    }
    
    private void selectCardAction(SelectCardsForm form,
            PWSUser user, String cardNum) throws Exception {        
        
        // Moves the card from the user's found list to the form's selected list; removeCardAction
        // moves it the other way through the same helper.
        replaceCardInLists(user.getCardsForFilter(), 
                form.getSelectedCards(), cardNum); 
    }
    
    private void removeCardAction(SelectCardsForm form, PWSUser user,
            String cardNum) throws Exception {
        
        replaceCardInLists(form.getSelectedCards(), 
                user.getCardsForFilter(), cardNum);        
    }
    
    private void selectAllCardsAction(SelectCardsForm form, PWSUser user) 
            throws Exception {
        
        for (PWSCard card : user.getCardsForFilter()) {
            insertCardInList(form.getSelectedCards(), card);
        }  
        // Every card is copied in sorted order and then the found list is cleared in place, so
        // both lists must be mutable.
        user.getCardsForFilter().clear();
    }
    
    private void removeAllCardsAction(SelectCardsForm form, PWSUser user) 
            throws Exception {
        
        for (PWSCard card : form.getSelectedCards()) {
            insertCardInList(user.getCardsForFilter(), card);
        }
        form.getSelectedCards().clear();
    }
    
    private void replaceCardInLists(List<PWSCard> cardsListSource,
            List<PWSCard> cardsListDest,String cardNum) {
                        
        PWSCard cardItem = null;
        for (PWSCard card : cardsListSource) {
            // The first card whose id equals cardNum is taken; a null entry matches only a null
            // cardNum. If nothing matches, neither list changes.
            if((card==null) ? cardNum == null : card.getId().equals(cardNum)) {
                cardItem = card;
                break;
            }
        }
        
        if(cardItem!=null) {
            insertCardInList(cardsListDest, cardItem);
            // Insertion happens before removal, and removal is by object, so only that matched
            // card leaves the source list.
            cardsListSource.remove(cardItem);
        }        
    }
    
    private void insertCardInList(List<PWSCard> cards, PWSCard cardItem) {
        
        int i = 0;
        // Ids are parsed as doubles, so a non-numeric id throws NumberFormatException. The new
        // card goes before the first strictly greater id, so equal ids land after existing ones.
        // For example, inserting 200 into [100, 300] stops at index 1, giving [100, 200, 300].
        if(cards.isEmpty()) {
            cards.add(cardItem);
            return;
        }
        boolean inserted = false;
        // insert in num order
        for (PWSCard card : cards) {
            if(Double.parseDouble(card.getId())> 
                    Double.parseDouble(cardItem.getId())) {
                cards.add(i, cardItem);
                inserted = true;
                break;
            }
            i++;
        }
        if(!inserted) {
            cards.add(cardItem);
        }
    }
}

/*
 * Serves the card list page: it fills the form's dropdown option lists and card statistics, builds
 * a filtered card query from the form's filter fields, and shows one page of the result.
 * loadHandler turns each filled-in filter into a criterion with a numbered parameter, nests the
 * purse-level criteria into an EXISTS subquery, and stores the query and parameters on the
 * PWSUser. loadPage does not rebuild the query; it reads the user's stored filtered cards and
 * slices them with fillData, so paging keeps the last filter. The option values written in
 * initArrays are the codes that loadHandler checks.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.FilterQuery;
import com.cyrarex.pws.blogic.PWSCardStat;
import com.cyrarex.pws.blogic.PWSCardUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.forms.CardUserForm;
import com.utils.common5.dbms.QueryOrder;
import com.utils.common5.dbms.QueryParam;
import com.utils.common5.dbms.QueryParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;
import org.displaytag.util.ParamEncoder;

public class CardUserAction extends TemplateAction {
	private static final String BLOCKED_BY_USER_FILTER_STATE = "99";

	@Override
	protected void prepareData(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		// Builds the option lists first, then copies the user's card statistics onto the same form
		// for the page.
		PWSUser user = getUser(req);
		initArrays(actionForm, user);
		ArrayList<PWSCardStat> cardstats = (ArrayList<PWSCardStat>) (getUser(req).getCardstats());
		CardUserForm form = (CardUserForm) actionForm;
		form.setCardstats(cardstats);

	}
    
	

    // Set up translated section phrases:
    private void setTranslatedPhrases(HttpServletRequest req, PWSUser user) {
       // Keys are the names the page looks up in the "phraseMap" request attribute; each value is
       // the user's translation of the given phrase.
       Map<String, String> phraseMap = new HashMap<String, String>();
       phraseMap.put("t$LimitType", user.getTransText("Вид лимита")); 
       phraseMap.put("t$SumLimitCard", user.getTransText("Сумма обслуживаний")); 
       phraseMap.put("t$LimitType", user.getTransText("Вид лимита")); 
       phraseMap.put("t$SumLimitCard", user.getTransText("Сумма обслуживаний"));
       phraseMap.put("t$CountLimitCard", user.getTransText("Количество обслуживаний"));
       phraseMap.put("t$Unlim", user.getTransText("Неограничено"));   
       phraseMap.put("t$Purse", user.getTransText("Кошелек"));
       phraseMap.put("t$SumLimitSrvDay", user.getTransText("Обслуживаний за сутки"));
       phraseMap.put("t$SumLimitSrvWeek", user.getTransText("Обслуживаний за неделю"));
       phraseMap.put("t$SumLimitSrvMonth", user.getTransText("Обслуживаний за месяц"));   	    	
       phraseMap.put("t$Rest", user.getTransText("Остаток"));
       phraseMap.put("t$IndLimit", user.getTransText("И"));
       phraseMap.put("t$AllLimit", user.getTransText("О"));
       phraseMap.put("t$Limit", user.getTransText("Лимит")); 
       phraseMap.put("t$Unit", user.getTransText("единица измерения")); 
       phraseMap.put("t$Until", user.getTransText("до"));
       phraseMap.put("t$Daily", user.getTransText("Суточный"));
       phraseMap.put("t$Weekly", user.getTransText("Недельный"));
       phraseMap.put("t$Monthly", user.getTransText("Месячный"));
       phraseMap.put("t$Confirm", user.getTransText("Подтвердить"));
       phraseMap.put("t$Cancel", user.getTransText("Отменить"));
       phraseMap.put("t$OK", user.getTransText("OK"));
       req.setAttribute("phraseMap", phraseMap);               
    }

	/**
	 * Each list is a set of label/value pairs for one filter dropdown; the value is what comes
	 * back in the matching form filter ID.
	 */
	private void initArrays(final ActionForm actionForm, final PWSUser user) {
		CardUserForm form = (CardUserForm) actionForm;
		ArrayList<LabelValueBean> cardFilterList = new ArrayList<LabelValueBean>();

		// Comparison operators show their symbols untranslated and use the operator index as the
		// value, which loadHandler turns back with Operator.getByIndex.
		cardFilterList.add(new LabelValueBean(FilterQuery.Operator.EQ.getSymbol(), FilterQuery.Operator.EQ.getIndex()));
		cardFilterList.add(new LabelValueBean(FilterQuery.Operator.GT.getSymbol(), FilterQuery.Operator.GT.getIndex()));
		cardFilterList.add(new LabelValueBean(FilterQuery.Operator.LT.getSymbol(), FilterQuery.Operator.LT.getIndex()));
		cardFilterList.add(new LabelValueBean(FilterQuery.Operator.GT_EQ.getSymbol(), FilterQuery.Operator.GT_EQ.getIndex()));
		cardFilterList.add(new LabelValueBean(FilterQuery.Operator.LT_EQ.getSymbol(), FilterQuery.Operator.LT_EQ.getIndex()));
		// Only the LIKE label goes through translation, since its symbol is a word rather than a
		// sign.
		cardFilterList.add(new LabelValueBean(user.getTransText(FilterQuery.Operator.LIKE.getSymbol()), FilterQuery.Operator.LIKE.getIndex()));
		form.setCardFilterList(cardFilterList);

		ArrayList<LabelValueBean> holderFilterList = new ArrayList<LabelValueBean>();

		// Values 1, 2 and 3 are the codes loadHandler turns into contains, prefix and suffix
		// patterns for the holder name.
		holderFilterList.add(new LabelValueBean(user.getTransText("содержит"), "1"));
		holderFilterList.add(new LabelValueBean(user.getTransText("начинается с"), "2"));
		holderFilterList.add(new LabelValueBean(user.getTransText("заканчивается на"), "3"));
		form.setHolderFilterList(holderFilterList);

		ArrayList<LabelValueBean> serviceFilterList = new ArrayList<LabelValueBean>();
		// The fixed first entry with value -1 is the option for which loadHandler reads a service
		// id list from the form instead of a single id.
		serviceFilterList.add(new LabelValueBean(user.getTransText(FilterQuery.Operator.IN_LIST.getSymbol()), "-1"));

		try {
			List<PWSDictionaryEntry> services = PWSDictionary.getServiceOnClient(user);
			for (PWSDictionaryEntry pwsService : services) {
				serviceFilterList.add(new LabelValueBean(pwsService.getName(), pwsService.getId()));
			}
		}
		catch (Exception e) {
			// A dictionary failure is only logged, so the list still reaches the form, holding
			// just the -1 entry.
			log.error(e.getMessage());
		}
		form.setServiceFilterList(serviceFilterList);

		ArrayList<LabelValueBean> balanceFilterList = new ArrayList<LabelValueBean>();

		balanceFilterList.add(new LabelValueBean(FilterQuery.Operator.EQ.getSymbol(), FilterQuery.Operator.EQ.getIndex()));
		balanceFilterList.add(new LabelValueBean(FilterQuery.Operator.GT.getSymbol(), FilterQuery.Operator.GT.getIndex()));
		balanceFilterList.add(new LabelValueBean(FilterQuery.Operator.LT.getSymbol(), FilterQuery.Operator.LT.getIndex()));
		balanceFilterList.add(new LabelValueBean(FilterQuery.Operator.GT_EQ.getSymbol(), FilterQuery.Operator.GT_EQ.getIndex()));
		balanceFilterList.add(new LabelValueBean(FilterQuery.Operator.LT_EQ.getSymbol(), FilterQuery.Operator.LT_EQ.getIndex()));
		form.setBalanceFilterList(balanceFilterList);

		ArrayList<LabelValueBean> limitFilterList = new ArrayList<LabelValueBean>();

		limitFilterList.add(new LabelValueBean(FilterQuery.Operator.EQ.getSymbol(), FilterQuery.Operator.EQ.getIndex()));
		limitFilterList.add(new LabelValueBean(FilterQuery.Operator.GT.getSymbol(), FilterQuery.Operator.GT.getIndex()));
		limitFilterList.add(new LabelValueBean(FilterQuery.Operator.LT.getSymbol(), FilterQuery.Operator.LT.getIndex()));
		limitFilterList.add(new LabelValueBean(FilterQuery.Operator.GT_EQ.getSymbol(), FilterQuery.Operator.GT_EQ.getIndex()));
		limitFilterList.add(new LabelValueBean(FilterQuery.Operator.LT_EQ.getSymbol(), FilterQuery.Operator.LT_EQ.getIndex()));
		form.setLimitFilterList(limitFilterList);

		ArrayList<LabelValueBean> stateFilterList = new ArrayList<LabelValueBean>();

		try {
			List<PWSDictionaryEntry> cardStates = PWSDictionary.getCardState(user);
			for (PWSDictionaryEntry cardState : cardStates) {
				// State names are translated, while the dictionary id stays the value that
				// loadHandler parses as the card state number.
				stateFilterList.add(new LabelValueBean(user.getTransText(cardState.getName()), cardState.getId()));
			}
		}
		catch (Exception e) {
			// On failure the state list stays empty but is still set on the form.
			log.error(e.getMessage());
		}
		form.setStateFilterList(stateFilterList);
	}

	@Override
	protected ActionForward loadPage(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		CardUserForm form = (CardUserForm) actionForm;
		PWSUser user = getUser(req);
		// Phrases are set here only; a request handled by loadHandler gets no phraseMap from this
		// class.
		setTranslatedPhrases(req, user);
		
		// The page number comes from the table paging parameter that displaytag encodes for the
		// table id "cardRow"; the list is the one stored by the last loadHandler call.
		fillData(form, req.getParameter(new ParamEncoder("cardRow").encodeParameterName("p")), form.getNumRows(), user.getFilteredCards());
		return mapping.getInputForward();
	}

    @Override
	protected ActionForward loadHandler(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
       PWSUser user = getUser(req);
       CardUserForm form = (CardUserForm) actionForm;

       QueryParams params = new QueryParams(user.getlang_id(), user.getClientId());
       // Each added parameter takes maxIndex + 1 and then raises it, so the first filter parameter
       // gets index 3 and the indexes follow the order in which the ? placeholders are added.
       int maxIndex = 2;

       FilterQuery filterQuery = new FilterQuery("purses_on_cards");

       // Users limited to their own cards always get a card holder criterion, whatever the form
       // says.
       if (user.accessOwnCardsOnly()) {
          filterQuery.addCriterion("c.card_holder_id", FilterQuery.Operator.EQ, "?");
          String filterStr = user.getCardholderId();
          QueryParam param = new QueryParam(maxIndex + 1, filterStr);
          ++maxIndex;
          params.add(param);
       }

       String indexOp = form.getCardFilterID();
       FilterQuery.Operator operCard = FilterQuery.Operator.getByIndex(indexOp);

       // A filter is applied only when an operator is chosen and the text is not blank after
       // trimming.
       if (operCard != FilterQuery.Operator.NULL_OP && !form.getCardFilter().trim().isEmpty()) {
          filterQuery.addCriterion("c.card_number", operCard, "?");

          String filterStr = form.getCardFilter().trim();
          if (operCard == FilterQuery.Operator.LIKE) {
             // LIKE matches anywhere in the number, e.g. "1234" becomes "%1234%".
             filterStr = "%" + filterStr + "%";
          }
          QueryParam param = new QueryParam(maxIndex + 1, filterStr);
          ++maxIndex;
          params.add(param);
       }
       String indexOpHold = form.getHolderFilterID();
       // ID "0" means no holder filter; a blank name searches for cards without a holder name, and
       // that IS_NULL criterion adds no parameter.
       if (!indexOpHold.equals("0")) {
          String filterStr = setUTFText(form.getHolderFilter().trim());
          if (filterStr.isEmpty()) {
             filterQuery.addCriterion("ch.card_holder_name", FilterQuery.Operator.IS_NULL, "");
          } else {
             filterQuery.addCriterion("ch.card_holder_name", FilterQuery.Operator.LIKE, "?");              
             // Codes from initArrays: 1 gives "%abc%", 2 gives "abc%", 3 gives "%abc"; any other
             // code leaves the text without wildcards.
             if (indexOpHold.equals("1")) {
                filterStr = "%" + filterStr + "%";
             }
             if (indexOpHold.equals("2")) {
                filterStr = filterStr + "%";
             }
             if (indexOpHold.equals("3")) {
                filterStr = "%" + filterStr;
             }
             QueryParam param = new QueryParam(maxIndex + 1, filterStr);
             ++maxIndex;
             params.add(param);
          }
       }

       // Service, balance and limit criteria are gathered in a separate query on purses and added
       // to the card query only as one EXISTS condition.
       FilterQuery purseFilterQuery = new FilterQuery("filter_purses");
       String indexOpServ = form.getServiceFilterID();

       if (!indexOpServ.equals("0")) {
          if (!indexOpServ.equals("-1")) {
             purseFilterQuery.addCriterion("prs.service_id_web", FilterQuery.Operator.EQ, "?");
             // Any ID other than "0" or "-1" must be an integer service id, or parseInt throws.
             int filterStr = Integer.parseInt(indexOpServ);
             QueryParam param = new QueryParam(maxIndex + 1, filterStr);
             ++maxIndex;
             params.add(param);
          } 
          else {
             String srvList = form.getSrvList();
             // the list goes into the query text, so only numeric ids are accepted
             if (!srvList.equals("") && srvList.matches("[0-9,\\s]+")) {
                purseFilterQuery.addCriterion("prs.service_id_web", FilterQuery.Operator.IN_LIST, srvList);
             }

          }
       }

       String indexOpBalance = form.getBalanceFilterID();
       FilterQuery.Operator operBalance = FilterQuery.Operator.getByIndex(indexOpBalance);

       if (operBalance != FilterQuery.Operator.NULL_OP && !form.getBalanceFilter().trim().isEmpty()) {
          
          String filterStr = form.getBalanceFilter().trim();
          // A decimal comma is accepted, e.g. "12,5" becomes 12.5; text that still is not a number
          // makes the BigDecimal constructor throw.
          filterStr = filterStr.replace(",", ".");
          BigDecimal filterDecimal = new BigDecimal(filterStr);
          purseFilterQuery.addCriterion("prs.balance", operBalance, "?");
          QueryParam param = new QueryParam(maxIndex + 1, filterDecimal);
          ++maxIndex;
          params.add(param);
  
       }

       String indexOpLimit = form.getLimitFilterID();
       FilterQuery.Operator operLimit = FilterQuery.Operator.getByIndex(indexOpLimit);
       if (operLimit != FilterQuery.Operator.NULL_OP && !form.getLimitFilter().trim().isEmpty()) {
          String filterLimitStr = form.getLimitFilter().trim();
          filterLimitStr = filterLimitStr.replace(",", ".");
          BigDecimal filterLimitDecimal = new BigDecimal(filterLimitStr);
          purseFilterQuery.addCriterion("prs.quota", operLimit, "?");
          QueryParam paramLimit = new QueryParam(maxIndex + 1, filterLimitDecimal);
          ++maxIndex;
          params.add(paramLimit);
       }

       // Without purse criteria no EXISTS condition is added, so cards are not limited by their
       // purses.
       if (purseFilterQuery.hasCriterions()) {
          filterQuery.addCriterion(purseFilterQuery.getFilterQuery().getQueryText(), FilterQuery.Operator.EXISTS, "");
       }

       String indexOpState = form.getStateFilterID();
       // ID "0" means no state filter; any other value is a state number, apart from "99".
       if (!indexOpState.equals("0")) {
          filterQuery.addCriterion("c.cardstate_number", FilterQuery.Operator.EQ, "? ");
          // "99" is searched as state 3, so the blocked_by_user check below is what separates the
          // two choices.
          int filterStr = indexOpState.equals("99") ? 3 : Integer.parseInt(indexOpState);
          QueryParam param = new QueryParam(maxIndex + 1, filterStr);
          ++maxIndex;
          params.add(param);

          if (indexOpState.equals("3") || indexOpState.equals("99")) {
             // With state 3 only cards where blocked_by_user is 0 match, with "99" only those
             // where it is 1; the flag value is put straight into the criterion, not bound as a
             // parameter.
             filterQuery.addCriterion("c.blocked_by_user", FilterQuery.Operator.EQ, indexOpState.equals("99") ? "1" : "0");
          }
       }

       // Rows are sorted by card number, then by service id.
       QueryOrder queryOrder = new QueryOrder("c.card_number, p.service_id_web");
       params.setOrder(queryOrder);

       // Storing the query and parameters on the user is what lets later loadPage calls page
       // through the same result.
       user.setFilteredCards(filterQuery.getFilterQuery(), params);
		fillData(form, req.getParameter(new ParamEncoder("cardRow").encodeParameterName("p")), form.getNumRows(), user.getFilteredCards());

		return mapping.getInputForward();
	}

	/**
	 * Slices one page out of the list: page 3 with 20 rows gives records 40 to 60, cut down to 45
	 * if the list holds only 45 cards.
	 */
	private void fillData(final CardUserForm form, String selectedPageNum, final int numRows, final List<PWSCardUser> cardsList) {
		// No paging parameter means the first page.
		if (selectedPageNum == null) {
			selectedPageNum = "1";
		}
		int firstRec = (Integer.parseInt(selectedPageNum) - 1) * numRows;
		int lastRec = firstRec + numRows;
		if (lastRec >= cardsList.size()) {
			lastRec = cardsList.size();
		}
		form.setCardsListForPage(cardsList.subList(firstRec, lastRec));
	}
}

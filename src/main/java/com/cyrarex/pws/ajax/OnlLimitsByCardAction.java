/*
 * Collects one card's online limits for the logged-in user and returns them as a single JSON
 * object. The object holds the limit list, the per-service limits, the remaining sum and count
 * with their last days, and decimal counts for formatting numbers. The card is found through the
 * user by the number in the cardnum parameter. Serialization uses CustomObjectMapper rather than a
 * plain ObjectMapper.
 */
package com.cyrarex.pws.ajax;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.CustomObjectMapper;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.OnlLimitCardService;
import com.cyrarex.pws.blogic.onlineLimitCard.OnlLimitCard;
import com.cyrarex.pws.blogic.onlineLimitCard.OnlLimitCardRest;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.joda.time.LocalDate;

public class OnlLimitsByCardAction extends TemplateAction {

    private static Log log = LogFactory.getLog(OnlLimitsByCardAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (req.getParameter("cardnum") == null)
            return null;
        String cardNum = req.getParameter("cardnum");
        PWSUser user = getUser(req);
        // Unlike the coupon actions, a missing user here is answered with 500 instead of throwing.
        if(user == null) {
            res.sendError(500);
            return null;
        }
        // These are decimal-place counts for the client: counts use 0, while cost and service
        // amounts use the user's configured counts.
        Map<String, Integer> numberFormat = new HashMap<String, Integer>();
        numberFormat.put("countFormat", 0);
        numberFormat.put("costFormat", user.getCostDecimalCount());
        numberFormat.put("amountSrvFormat", user.getAmountDecimalCount());

        // The methods below are called directly on the card returned for this number.
        OnlCard card = user.findOnlCard(cardNum);
        List<OnlLimitCardService> cardsLimitSrv = card.getOnlLimitCardServiceList();
        List<OnlLimitCard> cardsLimit = card.getOnlLimitCardList(user);
        // The sum rest and its last day are both taken for the limit type from
        // getMinSumLimitType(user). The count rest and its last day use getMinCountLimitType(user)
        // in the same way.
        Double sumRest = card.getSumValue(card.getMinSumLimitType(user));
        LocalDate sumLastDay = card.getLastDay(card.getMinSumLimitType(user));
        Double countRest = card.getCountValue(card.getMinCountLimitType(user));
        LocalDate countLastDay = card.getLastDay(card.getMinCountLimitType(user));
        // The four values are bundled into one object so the JSON carries them under the single
        // key "onlLimitCardRest".
        OnlLimitCardRest onlLimitCardRest = new OnlLimitCardRest(sumRest, sumLastDay, countRest, countLastDay);
        Map<String, Object> mapList = new HashMap<String, Object>();
        mapList.put("onlLimitCardList", cardsLimit);
        mapList.put("onlLimitCardRest", onlLimitCardRest);
        mapList.put("onlLimitServiceList", cardsLimitSrv);
        mapList.put("numberFormat", numberFormat);

        res.setContentType("application/json;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");
        PrintWriter out = res.getWriter();
        // CustomObjectMapper serializes the whole map, including the LocalDate values inside
        // onlLimitCardRest.
        CustomObjectMapper jsonMapper = new CustomObjectMapper();
        jsonMapper.writeValue(out, mapList);
        out.flush();

        return null;
    }
}

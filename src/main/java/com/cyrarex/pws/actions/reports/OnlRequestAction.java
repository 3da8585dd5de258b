/*
 * Answers asynchronous requests about a card's online limits with a JSON object of string pairs.
 * typeReq selects the reply. "serviceList" maps each service's web id to its display name.
 * "limits" creates a limit-change request through RequestOnlLimitCard.createNewRequest and returns
 * that request's old daily, weekly and monthly limits. A missing typeReq, cardnum or typeLimit, or
 * an unparsable serviceId, returns null before anything is written. Any other typeReq value writes
 * JSON null, because resultMap is never assigned.
 */
package com.cyrarex.pws.actions.reports;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.OnlLimitCardService;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;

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

public class OnlRequestAction extends TemplateAction {
    private static Log log = LogFactory.getLog(OnlRequestAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String typeReq;
        if(req.getParameter("typeReq") != null){
            typeReq = req.getParameter("typeReq");
        }else {
            return null;
        }

        String cardNum;
        if(req.getParameter("cardnum") != null){
            cardNum = req.getParameter("cardnum");
        }else {
            return null;
        }

        PWSUser user = getUser(req);
        OnlCard card = user.findOnlCard(cardNum);
        Map<String,String> resultMap = null;
        // Both maps are HashMaps, so key order in the JSON output is not fixed.
        if(typeReq.equals("serviceList")){
            List<OnlLimitCardService> cardsLimitSrv = card.getOnlLimitCardServiceList();
            resultMap = new HashMap<String,String>();
            // Keys are the web ids as strings, so two services with the same id leave only the
            // later one's name.
            for(OnlLimitCardService service : cardsLimitSrv)
                resultMap.put(String.valueOf(service.getServiceWebId()), service.getServiceNameWithMes());

        }else if(typeReq.equals("limits")){
            String typeLimit;
            if(req.getParameter("typeLimit") != null){
                typeLimit = req.getParameter("typeLimit");
            }else {
                return null;
            }
            // typeLimit maps countLim to 1, sumLim to 2 and serviceLim to 3. An unknown value
            // keeps 0 and still reaches createNewRequest. serviceId stays 0 unless the type is
            // serviceLim.
            Integer typeLimitId = 0;
            Integer serviceId = 0;
            if(typeLimit.equals("countLim"))
                typeLimitId = 1;
            else if(typeLimit.equals("sumLim"))
                typeLimitId = 2;
            else if(typeLimit.equals("serviceLim")){
                typeLimitId = 3;
                if(req.getParameter("serviceId") != null){
                    try {
                        // A value such as "12a" fails to parse, and the request ends with no
                        // output at all.
                        serviceId = Integer.parseInt(req.getParameter("serviceId"));
                    }catch (Exception e){
                        return null;
                    }
                }else
                    return null;
            }

            RequestOnlLimitCard newRequestOnlLimCard = RequestOnlLimitCard.createNewRequest(user, cardNum,typeLimitId ,serviceId);
            resultMap = new HashMap<String,String>();
            // A null request still yields all three keys with empty strings, so the client always
            // gets the same key set.
            if(newRequestOnlLimCard == null){
                resultMap.put("dailyLimit","");
                resultMap.put("weeklyLimit","");
                resultMap.put("monthlyLimit","");
            }else{

                resultMap.put("dailyLimit",newRequestOnlLimCard.getOldDailyLimit().toString());
                resultMap.put("weeklyLimit",newRequestOnlLimCard.getOldWeeklyLimit().toString());
                resultMap.put("monthlyLimit",newRequestOnlLimCard.getOldMonthlyLimit().toString());
                // pursesTotalList is filled only when a service with this id is found and its
                // limit is not individual. Otherwise it is an empty string.
                OnlLimitCardService onlPurse =  card.findOnlPurseById(serviceId);
                if(onlPurse != null
                        && !onlPurse.getIndLimit())
                    resultMap.put("pursesTotalList",card.getPursesTotalList());
                else resultMap.put("pursesTotalList","");
            }
        }

        ObjectMapper jsonMapper = new ObjectMapper();
        // The charset is set before getWriter, so Jackson's output is encoded as UTF-8.
        res.setContentType("application/json;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");
        PrintWriter out = res.getWriter();
        jsonMapper.writeValue(out,resultMap);
        out.flush();

        return null;
    }
}

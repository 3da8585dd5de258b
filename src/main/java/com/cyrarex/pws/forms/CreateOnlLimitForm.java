/*
 * Struts form bean that holds one card-limit request and validates it only when the request
 * parameter "oper" is "create". Validation first checks the card against the user's cards, the
 * limit type and, for "serviceLim", the service id. It then checks the three limit strings as
 * non-negative decimals that fit the user's decimal count. Last, it builds a candidate
 * RequestOnlLimitCard and rejects it when all three limits equal the values the candidate carries,
 * or when the user's request list already holds a matching request. Along the way it may rewrite
 * serviceId and puts a "serviceList" into the session.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.OnlLimitCardService;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.LabelValueBean;

public class CreateOnlLimitForm extends ActionForm {

    private static Log log = LogFactory.getLog(CreateOnlLimitForm.class);

    private String cardId;
    /**
     * Not read by validate; only carried through the getter and setter.
     */
    private Boolean isIndLimit;
    private String pursesTotalList;
    private String typeLimitId;
    private String serviceId;
    private String dailyLimit;
    private String weeklyLimit;
    private String monthlyLimit;
    /**
     * Starts false, and reset sets it back to false before each population.
     */
    private Boolean sendOC=false;
    /**
     * Not read by validate; only carried through the getter and setter.
     */
    private List<RequestOnlLimitCard> requestOnlLimitCardList;

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        log.info("CreateOnlLimitForm validate");
        // For any other oper, or none, validate returns null, which Struts treats as no errors.
        if (request.getParameter("oper") != null && request.getParameter("oper").equals("create")) {
            // The principal must be a PWSUser, because it is used without a null check for every
            // translated message and card lookup below.
            PWSUser user = (PWSUser)request.getUserPrincipal();

            // A missing cardId ends validation here with no errors; only the "-1000" value below
            // produces a required-field error.
            if (cardId == null) {
                return null;
            }
            if (cardId == null || cardId.equals("-1000")) {
                errors.add("cardId", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));

            }

            try {
                // If checkCard throws, the exception is only logged and no card error is added.
                if (!OnlCard.checkCard(cardId, user.getOnlCard())){
                    String msg="Неверный номер карты";
                    errors.add("result", new ActionMessage("errorFormsArg0", user.getTransText(msg)));
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }



            if (typeLimitId == null){
                errors.add("typeLimitId", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
            }
            // Setting "0" keeps serviceId non-empty, so the block below still runs and fills the
            // session service list while the required-field error stands.
            if (typeLimitId!=null && typeLimitId.equals("serviceLim") && serviceId==null){
                serviceId="0";
                errors.add("serviceId", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
            }

            Boolean isCurrency = false;
            // isCurrency takes the flag of the card service whose web id equals serviceId; it
            // stays false if none matches.
            if (serviceId!= null && !serviceId.isEmpty() && "serviceLim".equals(typeLimitId)){
                ArrayList <LabelValueBean> serviceList = new ArrayList<LabelValueBean>();
                OnlCard card = user.findOnlCard(cardId);
                List<OnlLimitCardService> cardsLimitSrv = card.getOnlLimitCardServiceList();
                for (OnlLimitCardService service: cardsLimitSrv){
                        serviceList.add(new LabelValueBean(service.getServiceNameWithMes(),
                                    String.valueOf(service.getServiceWebId())));
                        if (serviceId.equals(String.valueOf(service.getServiceWebId()))) {
                            isCurrency = service.isCurrency();
                        }
                }
                // Replaced in the session on every such call.
                request.getSession().setAttribute("serviceList", serviceList);
            } else {
                // Any non-service limit type, or an empty service id, clears the field.
                serviceId=null;
            }



            // Returns before any limit value is checked if card, type or service already failed.
            if (errors.size() > 0) {
                return errors;
            }

            // A blank limit gets a required-field error; a filled one goes to checkValue, which
            // uses the cost or amount decimal count depending on isCurrency.
            if (getDailyLimit()!=null && !getDailyLimit().isEmpty()) {
                checkValue(errors, user, isCurrency, getDailyLimit(), "dailyLimit");
            } else {
                errors.add("dailyLimit", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
            }

            if (getWeeklyLimit() != null && !getWeeklyLimit().isEmpty()) {
                checkValue(errors, user, isCurrency, getWeeklyLimit(), "weeklyLimit");
            } else {
                errors.add("weeklyLimit", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
            }
            if (getMonthlyLimit() != null && !getMonthlyLimit().isEmpty()) {
                checkValue(errors, user, isCurrency, getMonthlyLimit(), "monthlyLimit");
            } else {
                errors.add("monthlyLimit", new ActionMessage("errorFormsArg0", user.getTransText("Обязательное поле")));
            }

            try {
                String typeLimit = getTypeLimitId();
                // This local shadows the field, so substituting "0" here leaves the form's
                // serviceId unchanged.
                String serviceId = getServiceId();
                log.info("CreateOnlLimitAction create");
                if (serviceId == null) {
                    serviceId="0";
                }
                log.info("typeLimit = " + typeLimit + " serviceId= " + serviceId);

                // Maps the type name to a code: countLim 1, sumLim 2, serviceLim 3. Any other text
                // keeps 1.
                int typeLimitId=1;
                if (typeLimit.equals("countLim")) {
                    typeLimitId=1;
                } else if (typeLimit.equals("sumLim")) {
                    typeLimitId=2;
                } else if (typeLimit.equals("serviceLim")) {
                    typeLimitId=3;
                }

                // A non-integer service id throws here, and the catch below only logs it.
                RequestOnlLimitCard newRequestOnlLimitCard = RequestOnlLimitCard.createNewRequest(user, cardId, typeLimitId,
                        Integer.parseInt(serviceId));

                // If a limit value failed checkValue, new BigDecimal throws here and the exception
                // is swallowed below. As in checkValue, a "," is read as the decimal point, so an
                // input like "1,5" is compared as 1.5.
                if ((newRequestOnlLimitCard.getDailyLimit().compareTo(new BigDecimal(getDailyLimit().replace(",", "."))) == 0) &&
                        (newRequestOnlLimitCard.getWeeklyLimit().compareTo(new BigDecimal(getWeeklyLimit().replace(",", "."))) == 0) &&
                        (newRequestOnlLimitCard.getMonthlyLimit().compareTo(new BigDecimal(getMonthlyLimit().replace(",", "."))) == 0)) {
                    String errMsg = user.getTransText("Ни один из лимитов не отличается от текущего. Заявка не создана.");
                    errors.add("result", new ActionMessage("errorFormsArg0", errMsg));
                }
                // Limit-value errors from the checks above also end validation here, before the
                // duplicate check.
                if (errors.size() > 0) {
                    return errors;
                }

                // Stops a second request when checkExistRequest finds a matching one in the user's
                // request list.
                if (user.getRequestListOnlLimitCard().checkExistRequest(newRequestOnlLimitCard)) {
                    String errMsg = user.getTransText("Не отправлена предыдущая заявка. Заявка не создана.");
                    errors.add("result", new ActionMessage("errorFormsArg0", errMsg ));
                }
                if (errors.size() > 0) {
                    return errors;
                }


            } catch (Exception e) {
                // Only the message is logged; the errors collected so far are returned.
                log.error(e.getMessage());
            }

            // An empty result here means the request passed every check.
            return errors;
        }

        return null;
    }

    /**
     * Replaces "," with ".", parses the value and truncates a copy with RoundingMode.DOWN to the
     * user's cost decimal count (currency) or amount decimal count. If truncation changes the
     * value, it has too many fraction digits. With 2 digits, "10,505" becomes 10.505 against 10.50
     * and fails, while "10,50" passes. Negative values and unparsable text get the same error,
     * which ends with the raw input.
     */
    private void checkValue(ActionErrors errors, PWSUser user, Boolean currency, String limitStr, String errorField) {
        String limitStrWithPoint = limitStr.replace(",", ".");
        BigDecimal value;
        try {
            value = new BigDecimal(limitStrWithPoint);
            BigDecimal valueFmt = null;

            if (currency) {
                valueFmt = (new BigDecimal(limitStrWithPoint)).setScale(user.getCostDecimalCount(), RoundingMode.DOWN);
            } else {
                valueFmt = (new BigDecimal(limitStrWithPoint)).setScale(user.getAmountDecimalCount(), RoundingMode.DOWN);
            }
            if (valueFmt != null && value.compareTo(valueFmt) != 0) throw new NumberFormatException();
            if (value.doubleValue() < 0){
                throw new NumberFormatException();
            }

        } catch (NumberFormatException e) {
            String errMsg = user.getTransText("Неверное значение лимита") + ": " + limitStr;
            errors.add(errorField, new ActionMessage("errorFormsArg0", errMsg));
        }
    }



    public Boolean getIndLimit() {
        return isIndLimit;
    }

    public void setIndLimit(Boolean indLimit) {
        isIndLimit = indLimit;
    }

    public String getPursesTotalList() {
        return pursesTotalList;
    }

    public void setPursesTotalList(String pursesTotalList) {
        this.pursesTotalList = pursesTotalList;
    }

    public List<RequestOnlLimitCard> getRequestOnlLimitCardList() {
        return requestOnlLimitCardList;
    }

    public void setRequestOnlLimitCardList(List<RequestOnlLimitCard> requestOnlLimitCardList) {
        this.requestOnlLimitCardList = requestOnlLimitCardList;
    }

    public Boolean getSendOC() {
        return sendOC;
    }

    public void setSendOC(Boolean sendOC) {
        this.sendOC = sendOC;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public String getWeeklyLimit() {
        return weeklyLimit;
    }

    public void setWeeklyLimit(String weeklyLimit) {
        this.weeklyLimit = weeklyLimit;
    }

    public String getMonthlyLimit() {
        return monthlyLimit;
    }

    public void setMonthlyLimit(String monthlyLimit) {
        this.monthlyLimit = monthlyLimit;
    }

    public String getTypeLimitId() {
        return typeLimitId;
    }

    public void setTypeLimitId(String typeLimitId) {
        this.typeLimitId = typeLimitId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before filling the form from a request, so sendOC is false unless the
        // request sets it again; the other fields keep their values.
        this.setSendOC(false);
    }



}

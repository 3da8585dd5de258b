/*
 * Builds the page for card limit change requests and carries out its three button operations. Each
 * call first refills three select lists in the session (cards, limit types and, only for the
 * wallet limit type, that card's wallets) and binds the user's current request list to the form.
 * The oper parameter then picks create, delete or send. Create turns the form's type code into a
 * number, builds a request through RequestOnlLimitCard.createNewRequest, fills in its send status
 * and limits, adds it to the user's request list and saves a translated message. Every path that
 * completes returns the mapping's input forward.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.OnlCard;
import com.cyrarex.pws.blogic.OnlLimitCardService;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;
import com.cyrarex.pws.forms.CreateOnlLimitForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.LabelValueBean;

public class CreateRequestOnlCardLimitAction extends BaseAction {

  public CreateRequestOnlCardLimitAction() {
    super();
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    PWSUser user = getUser(request);
    // A missing user and a user without the create-limit right both end in
    // InsuffientRightsException; the second case is thrown at the end of the method.
    if (user == null) throw new InsuffientRightsException();
    if (user != null && user.isAllowCreateChOnlLim()) {
      try {
        checkAuthentication(request);
        CreateOnlLimitForm formAction = (CreateOnlLimitForm) form;
        //1. Заполнение селект - номер карты
        ArrayList<LabelValueBean> cardList = new ArrayList<LabelValueBean>();
        // Each card number serves as both label and value, so the card select posts back the
        // number that findOnlCard later looks up.
        for (OnlCard card : user.getOnlCard()) {
          cardList.add(new LabelValueBean(card.getCardNum(), card.getCardNum()));
        }
        request.getSession().setAttribute("cardList", cardList);

        //2. Заполнение селект - тип лимита
        ArrayList<LabelValueBean> typeLimitList = new ArrayList<LabelValueBean>();
        // Labels are translated for the user, but the values stay fixed codes; the create branch
        // maps countLim, sumLim and serviceLim to 1, 2 and 3.
        typeLimitList.add(new LabelValueBean(user.getTransText("по количеству обслуживаний"), "countLim"));
        typeLimitList.add(new LabelValueBean(user.getTransText("по сумме обслуживаний"), "sumLim"));
        typeLimitList.add(new LabelValueBean(user.getTransText("по кошельку"), "serviceLim"));
        request.getSession().setAttribute("typeLimitList", typeLimitList);

        //3. Заполнение селект - кошелек
        ArrayList<LabelValueBean> serviceList = new ArrayList<LabelValueBean>();
        // The wallet list is filled only when a service id is already set and the limit type is
        // serviceLim. Otherwise the service id is cleared, so create sends 0 rather than a wallet
        // picked under another type.
        if (formAction.getServiceId() != null && !formAction.getServiceId().isEmpty() &&
                formAction.getTypeLimitId().equals("serviceLim")) {

          OnlCard card = user.findOnlCard(formAction.getCardId());
          List<OnlLimitCardService> cardsLimitSrv = card.getOnlLimitCardServiceList();
          for (OnlLimitCardService service : cardsLimitSrv) {
            // The wallet id is stored as text because LabelValueBean values are strings; create
            // turns it back into a number with Integer.parseInt.
            serviceList.add(new LabelValueBean(service.getServiceNameWithMes(), String.valueOf(service.getServiceWebId())));
          }
        } else {
          formAction.setServiceId(null);
        }
        // Stored even when empty, so the page always finds a serviceList attribute.
        request.getSession().setAttribute("serviceList", serviceList);

        //4. Заполнить список заявок
      formAction.setRequestOnlLimitCardList(user.getRequestListOnlLimitCard().getRequestOnlLimitCardList());

      log.info("CreateOnlLimitAction prepareData end");

      //Обработчик нажатий на кнопки
      if (request.getParameter("oper") != null) {
        //Создать заявку на изменение лимита
        if (request.getParameter("oper").equals("create")) {
          //Добавить в список
          String typeLimit = formAction.getTypeLimitId();
          String serviceId = formAction.getServiceId();
          log.info("CreateOnlLimitAction create");
          // A cleared or unset service id becomes 0; for example, a countLim request is created
          // with service 0.
          if (serviceId == null) {
            serviceId = "0";
          }
          log.info("typeLimit = "+typeLimit+" serviceId= "+serviceId);
          // Starts at 1, so a type code other than the three known ones is treated like countLim.
          int typeLimitId = 1;
          if (typeLimit.equals("countLim")) {
            typeLimitId = 1;
          } else if (typeLimit.equals("sumLim")) {
            typeLimitId = 2;
          } else if (typeLimit.equals("serviceLim")) {
            typeLimitId = 3;
          }
          RequestOnlLimitCard newRequestOnlLimitCard = RequestOnlLimitCard.createNewRequest(user,
                  formAction.getCardId(), typeLimitId, Integer.parseInt(serviceId));
          // A null result from createNewRequest skips the rest: no limits are set, nothing is
          // added and no message is shown.
          if (newRequestOnlLimitCard != null) {
            //Если всегда отправлять - после создания - отправить заявку
            int canSendOCImm = getUser(request).getCanSendOCImm();
            int sendOC = 0;
            if (canSendOCImm == 0)  {                           //Может отправляться пользователем
              sendOC = formAction.getSendOC() ?1 : 0;
            }
            if (canSendOCImm == 1)  {                           //Не отправляется никогда
              sendOC = 0;
            }
            if (canSendOCImm == 2)  {                         //Всегда отправлять
              sendOC = 1;
            }
            String dailyLimit = formAction.getDailyLimit();
            // Commas become dots, so 1500,50 turns into 1500.50, which BigDecimal accepts; a blank
            // or non-numeric value makes the BigDecimal constructor throw NumberFormatException.
            dailyLimit = dailyLimit.replace(",", ".");
            String weeklyLimit = formAction.getWeeklyLimit();
            weeklyLimit = weeklyLimit.replace(",", ".");
            String monthlyLimit = formAction.getMonthlyLimit();
            monthlyLimit = monthlyLimit.replace(",", ".");
              newRequestOnlLimitCard.setSendStatus(sendOC);
              newRequestOnlLimitCard.setClientWebId(Integer.valueOf(user.getClientId()));
              newRequestOnlLimitCard.setDailyLimit(new BigDecimal(dailyLimit));
              newRequestOnlLimitCard.setWeeklyLimit(new BigDecimal(weeklyLimit));
              newRequestOnlLimitCard.setMonthlyLimit(new BigDecimal(monthlyLimit));

              // The request joins the user's list only after its send status, client id and all
              // three limits are set.
              user.getRequestListOnlLimitCard().add(newRequestOnlLimitCard);
              String resultMsg;
              if (sendOC==0) {  //Не отправляем сразу
                resultMsg = "Заявка на изменение лимита создана. После проверки не забудьте отправить заявки.";
              } else {
                //Создана и отправлена
                resultMsg = "Заявка на изменение лимита создана и отправлена.";
              }
              ActionErrors errors = new ActionErrors();
              // The text is translated through getTransText, and the false flag makes
              // ActionMessage show it as literal text rather than look it up as a resource key.
              errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE,
                      new ActionMessage(getUser(request).getTransText(resultMsg),false));
              saveMessages(request, errors);
          }
        } else if (request.getParameter("oper").equals("delete")) { //Удалить заявку на изменение лимита
          if (request.getParameter("id") != null) {
            //Удалить заявку
            log.info("loadPage delete");
            Integer id = Integer.parseInt(request.getParameter("id"));
            // A bare request built from the parsed id is passed to remove; a non-numeric id makes
            // parseInt throw, which the catch logs and rethrows.
            RequestOnlLimitCard delRequestOnlLimitCard = new RequestOnlLimitCard(id);
            user.getRequestListOnlLimitCard().remove(delRequestOnlLimitCard);
          }
        } else if (request.getParameter("oper").equals("send")) {//Отправить ВСЕ заявки
          //Отправить все
          log.info("loadPage send all");
          user.getRequestListOnlLimitCard().sendAll();
        }
      }
      return mapping.getInputForward();
    }
    catch (Exception e) {
      // Only the message is logged before rethrowing, so the stack trace is left to whatever
      // handles the rethrown exception.
      log.error(e.getMessage());
      throw e;
    }
    }
    // Reached only when the user lacks the create-limit right.
    throw new InsuffientRightsException();
  }
}

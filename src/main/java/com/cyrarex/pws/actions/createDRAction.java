/*
 * Creates card top-up (changeType "1") or debit (changeType "2") requests and queues them on the
 * user's task list for later sending. The amount is either typed once for the selected cards or
 * read from an uploaded file. prepareData fills the request and session with the cards, accounts,
 * services and queue totals the page needs. loadPage sets the operation defaults and deletes
 * single queued tasks. loadHandler either adds new tasks on submit=1 or sends the whole queue when
 * sendAll is present. After each change, totalDRtoSend in the session is refreshed so the page
 * shows the current queue size.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSDictionaryEntry;
import com.cyrarex.pws.forms.CreateDRForm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.util.Pair;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class createDRAction extends TemplateAction {

    /**
     * Logs under this class's own name.
     */
    private static Log log = LogFactory.getLog(createDRAction.class);

    /**
     * Decides which card ids the form holds, then loads the data the page shows for them.
     */
    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        PWSUser user = getUser(req);
        CreateDRForm form = (CreateDRForm) actionForm;
        // With popup selection, the cards come from the cardsForFilter parameter. A missing
        // parameter is treated as empty, which also leaves the filter caption blank.
        if (user.isPopupCardSelection()) {
            String cardsForFilterStr = "";
            if (req.getParameter("cardsForFilter") != null) {
                cardsForFilterStr = req.getParameter("cardsForFilter");
            }
            form.setCardIds(cardsForFilterStr);
            form.set("cardFilterCaption", cardsForFilterStr.isEmpty() ? "" : getCardsCaption(req.getParameter("cardsForFilter")));
        } else {
            // Without popup selection, only a debit takes its card from cardId. For a top-up, the
            // earlier card ids are kept.
            if (form.get("changeType").equals("2")) {
                form.setCardIds(form.getString("cardId"));

            }
        }
        // A file upload always uses the currency service id, whatever service was chosen.
        if (isUploadDRFromFile(form)) {
            form.set("serviceId", PWSDictionary.getCurrencyId(getUser(req)));
        }
        String[] cardsForFilter = form.getCardIds();
        // The card list and its accounts are loaded only when cards are picked on the page rather
        // than in the popup.
        if (!user.isPopupCardSelection()) {
            List<PWSDictionaryEntry> cards = PWSDictionary.getOnceCardsWithHolderElectrPurse(user, form.get("changeType").equals("2"));

            Map<String, List<PWSDictionaryEntry>> cardAccounts = user.getCardAccounts(cards.stream().map(PWSDictionaryEntry::getId).
                                                                                      toArray(String[]::new),
                                                                                      "", false);

            req.setAttribute("cardAccounts", cardAccounts);
            req.setAttribute("cards", cards);
        }
        req.setAttribute("services",
                         user.getAccountsForCardsRequest(cardsForFilter, (String) form.get("changeType"), true));
        int isCurrency = user.getIsCurrency(form.getString("serviceId"));
        form.set("isCurr", String.valueOf(isCurrency));

        log.info("createDRAction prepareData");

        // The queued tasks, their total and the card accounts go into the session, not the
        // request, so later pages can read them.
        req.getSession().setAttribute("reqsDRtoSend", user.getTaskToSend().getTaskList());
        req.getSession().setAttribute("totalDRtoSend", user.getTaskToSend().getTotalTask());
        req.getSession().setAttribute("accounts", user.getAccountsForCards(cardsForFilter, "", false));
        req.setAttribute("cardsCount", form.getCardIds().length);
        req.setAttribute("uploadDRFromFile",
                         form.get("uploadDRFromFile") != null && ((Boolean) form.get("uploadDRFromFile")).booleanValue());
        req.setAttribute("is_currency", isCurrency);
    }

    /**
     * Fills defaults and deletes a single queued task when asked.
     */
    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
                                     HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;
        // On first load, top-up is preselected when the user may create it, otherwise debit.
        // Immediate sending starts unchecked.
        if (form.get("changeType").equals("")) {
            form.set("changeType", getUser(req).isallowcreatedr() ? "1" : "2");
            form.set("sendOC", false);
        }
        log.info("createDRAction loadPage");
        String delDR = req.getParameter("delDR");
        String typeOper = req.getParameter("typeOper");
        // A task is deleted only when both its id and its operation type are supplied.
        if (delDR != null && typeOper != null) {
            getUser(req).getTaskToSend().deleteTask(delDR, typeOper);
        }
        req.getSession().setAttribute("totalDRtoSend", getUser(req).getTaskToSend().getTotalTask());
        return mapping.getInputForward();

    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
                                        HttpServletResponse res) throws Exception {
        ActionMessages actionErrors = new ActionMessages();
        CreateDRForm form = (CreateDRForm) actionForm;
        String changeType = (String) form.get("changeType");
        // An unchecked checkbox sends no parameter, so presence alone decides the flag.
        form.set("sendOC", req.getParameter("sendOC") != null);
        // значение, определяющее, можно ли устанавливать флаг немедленной отправки остатков.
        int canSendOCImm = getUser(req).getCanSendOCImm();

        // флаг немедленной отправки остатков.
        int sendOC = 0;

        // Нет ограничений
        if (canSendOCImm == 0) {
            // Values 1 and 2 override the checkbox. Any other value leaves sendOC at 0.
            sendOC = ((Boolean) form.get("sendOC")).booleanValue() ? 1 : 0;
        }
        // Не разрешено отправлять
        if (canSendOCImm == 1) {
            sendOC = 0;
        }
        // Не разрешено не отправлять
        if (canSendOCImm == 2) {
            sendOC = 1;
        }

        boolean isSubmit = false;
        if (req.getParameter("submit") != null) {
            isSubmit = req.getParameter("submit").equals("1");
        }
        if (isSubmit) {
            log.info("createDRAction loadHandler");
            List<Pair<String, BigDecimal>> requests = new ArrayList<>();

            // A file supplies its own card and amount pairs. Otherwise every selected card gets
            // the same typed amount, with a comma accepted as the decimal mark, so "12,50" becomes
            // 12.50.
            if (isUploadDRFromFile(form)) {
                requests = form.parseDRReqFile(getUser(req));
            } else {
                String valueDRStr = form.getString("valueDR");
                valueDRStr = valueDRStr.replace(",", ".");
                for (String cardsForRequest : form.getCardIds()) {
                    requests.add(new Pair<>(cardsForRequest, new BigDecimal(valueDRStr)));
                }
            }

            // A set counts distinct cards, so a card listed twice in a file counts once.
            Set<String> cardsForRequest = requests.stream().map(Pair::getKey).collect(Collectors.toSet());

            Map<String, Integer> result =
                getUser(req).getTaskToSend().addTasks(requests, form.getString("serviceId"), sendOC,
                                                          changeType);

            // addTasks returns a status per key, where 0 means success. The keys with any other
            // status are collected as failures.
            List<String> requestsWithError = result.entrySet().stream().filter(status -> !(status.getValue().
                equals(0))).map(Map.Entry::getKey).collect(Collectors.toList());

            if (requestsWithError.isEmpty()) {
                String resultMsg;
                // Four messages follow from the operation type and whether the tasks were sent at
                // once.
                if (changeType.equals("1")) {
                    if (sendOC == 0) {
                        resultMsg = "Заявка на пополнение карты создана. После проверки не забудьте отправить заявки.";
                    } else {
                        resultMsg = "Заявка на пополнение карты создана и отправлена.";
                    }
                } else {
                    if (sendOC == 0) {
                        resultMsg = "Заявка на списание с карты создана. После проверки не забудьте отправить заявки.";
                    } else {
                        resultMsg = "Заявка на списание с карты создана и отправлена.";
                    }
                }
                resultMsg = getUser(req).getTransText(resultMsg);
                actionErrors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(resultMsg, false));
                saveMessages(req, actionErrors);
                //сбрасываем карты
                form.setCardIds("");
            } else {
                String resultMsg;
                // One card gives the singular message; when every card failed, the plural one;
                // otherwise the failed cards are listed.
                if (cardsForRequest.size() == 1) {
                    resultMsg =
                            getUser(req).getTransText("Ошибка при создании заявки. Заявка не создана.");
                } else if (cardsForRequest.size() == requestsWithError.size()) {
                    resultMsg =
                            getUser(req).getTransText("Ошибка при создании заявок. Заявки не созданы.");
                } else {
                    resultMsg =
                            getUser(req).getTransText("Ошибка при создании заявок по картам:") + " "
                            + StringEscapeUtils.escapeHtml(StringUtils.join(requestsWithError, ", "));
                }
                actionErrors.add("result", new ActionMessage(resultMsg, false));
                saveErrors(req, actionErrors);
            }

            // The amount is cleared and the services are reloaded for the current cards after
            // every submit, whether it succeeded or not.
            form.set("valueDR", "");
            req.setAttribute("services",
                             getUser(req).getAccountsForCardsRequest(form.getCardIds(), (String) form.get("changeType"),
                                                                     true));
        } else {
            String sendAll = req.getParameter("sendAll");
            // Without submit=1, the presence of sendAll sends every queued task.
            if (sendAll != null) {
                getUser(req).getTaskToSend().sendAllTask();
            }
        }
        req.setAttribute("sendOC", form.get("sendOC"));
        req.getSession().setAttribute("totalDRtoSend", getUser(req).getTaskToSend().getTotalTask());
        log.info(" mapping.getInputForward()");
        return mapping.getInputForward();
    }

    /**
     * A missing checkbox value counts as false.
     */
    private boolean isUploadDRFromFile(CreateDRForm form) {
        return form.get("uploadDRFromFile") != null && ((Boolean) form.get("uploadDRFromFile")).booleanValue();
    }

}

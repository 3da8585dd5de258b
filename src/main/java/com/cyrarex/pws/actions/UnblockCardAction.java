/*
 * Builds and sends requests to unblock cards that the user blocked. prepareData puts the blocked
 * cards on the request and the user's pending unblock list in the session. loadPage sets the card
 * selection and deletes pending entries when asked. loadHandler either creates one request per
 * selected card through sendRequest or sends every pending request. sendRequest sorts each card's
 * outcome into a good or a bad message map, and loadHandler joins these into one success message
 * and one error message.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSDictionary;
import com.cyrarex.pws.blogic.PWSRequestLostCard;

import java.util.ArrayList;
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
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class UnblockCardAction extends TemplateAction {

    private static Log log = LogFactory.getLog(UnblockCardAction.class);

    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        req.setAttribute("cards", PWSDictionary.getBlockedByUserCardsWithHolder(getUser(req),
                getUser(req).isPopupCardSelection()));
        // loadHandler reads this session list back to spot cards that already have an unsent
        // request.
        req.getSession().setAttribute("unblockCardList", getUser(req).getTaskToSend().getUnblockCardList());
    }

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws  Exception{
        DynaActionForm form = (DynaActionForm) actionForm;
        // Popup mode works with a single cardId and the other mode with the cardIdList array.
        // Sending right away is unticked when nothing is selected, and a card passed as a request
        // parameter replaces the form's choice.
        if (getUser(req).isPopupCardSelection()) {
            if (form.get("cardId").equals("")) {
                form.set("sendOC", false);
            }
            String cardID = req.getParameter("cardID");
            if (cardID != null) {
                form.set("cardId", cardID);
            }
        } else {
            if (form.getStrings("cardIdList").length == 0) {
                form.set("sendOC", false);
            }
            String[] cardIDList = req.getParameterValues("cardIDList");
            if (cardIDList != null) {
                form.set("cardIdList", cardIDList);
            }
        }

        String delID = req.getParameter("delID");
        if (delID != null) {
            // The value ALL clears the whole pending list; any other value is taken as the id of
            // one entry.
            if (delID.equals("ALL")){
                getUser(req).getTaskToSend().deleteAllUnblockCards();
            }
            else {
                getUser(req).getTaskToSend().deleteUnblockCard(delID);
            }
        }

        return mapping.getInputForward();
    }

    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ActionMessages actionErrors = new ActionMessages();
        ActionMessages actionMessages = new ActionMessages();

        Map<TypeMessage, List<String>> goodMessages = new HashMap<TypeMessage, List<String>>();
        Map<TypeMessage, List<String>> badMessages = new HashMap<TypeMessage, List<String>>();

        DynaActionForm form = (DynaActionForm) actionForm;
        log.info("loadHandler");
        // A checkbox parameter is sent only when ticked, so its presence alone sets sendOC.
        form.set("sendOC", req.getParameter("sendOC") == null ? false : true);

        // Если на форме явно задать Отправить, то отсылаем присланный результат, в ином случае определяем по настройкам системы.
        int canSendOCImm = getUser(req).getCanSendOCImm();
        int sendOC = 0;
        // The user's setting decides: 0 follows the checkbox, 1 never sends at once, 2 always
        // sends, and any other value leaves sendOC at 0.
        if (canSendOCImm == 0) {
            sendOC = (Boolean) form.get("sendOC") ? 1 : 0;
        }
        if (canSendOCImm == 1) {
            sendOC = 0;
        }
        if (canSendOCImm == 2) {
            sendOC = 1;
        }

        boolean isSubmit = false;
        if (req.getParameter("submit") != null) {
            isSubmit = req.getParameter("submit").equals("1");
        }
        // Only submit=1 creates requests; otherwise a sendAll parameter sends all pending unblock
        // requests instead.
        if (isSubmit) {
            PWSUser user = getUser(req);            
            String blockComment = form.getString("unblockComment");
            // This is the list prepareData stored; if it is absent, sendRequest skips the
            // duplicate check.
            List<PWSRequestLostCard> unblockCardList = (List<PWSRequestLostCard>)req.getSession().getAttribute("unblockCardList");

            if (!user.isPopupCardSelection()) {
                for (String c : form.getStrings("cardIdList")) {
                    sendRequest(unblockCardList, user, c, sendOC, blockComment, goodMessages, badMessages);
                }
            } else {
                sendRequest(unblockCardList, user, form.getString("cardId"), sendOC, blockComment, goodMessages, badMessages);
            }


            // Each message type adds its translated text and the number of cards it holds. A list
            // is created only as a card is added, so the count is always appended. HashMap returns
            // the types in no set order.
            if (goodMessages.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (TypeMessage gm: goodMessages.keySet()) {
                    stringBuilder.append(user.getTransText(gm.getMessage()))
                            .append(goodMessages.get(gm).size() > 0 ? " "+user.getTransText("Количество заявок")+": "+goodMessages.get(gm).size() : "");
                }
                actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(stringBuilder.toString(), false));
                saveMessages(req, actionMessages);
            }

            if (badMessages.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (TypeMessage gm: badMessages.keySet()) {
                    stringBuilder.append(user.getTransText(gm.getMessage()))
                            .append(badMessages.get(gm).size() > 0 ? " "+user.getTransText("Количество заявок")+": "+badMessages.get(gm).size() : "");
                }
                actionErrors.add("result", new ActionMessage(stringBuilder.toString(), false));
                saveErrors(req, actionErrors);
            }
        } else {
            String sendAll = req.getParameter("sendAll");
            if (sendAll != null) {
               getUser(req).getTaskToSend().sendAllUnblockCard();
            }
        }
        // The checkbox state, not the value chosen by the user's setting, goes back to the page as
        // a request attribute.
        req.setAttribute("sendOC", form.get("sendOC"));
        return mapping.getInputForward();
    }

    private void validateDuplicaties(List<PWSRequestLostCard> unblockCardList, String card, PWSUser user) {

    }

    /**
     * A card that already has an unsent request in the list is reported as a duplicate, and no
     * task is added for it. Otherwise the task's result picks the message: 0 means created, or
     * created and sent when sendOC is not 0; -2 means a duplicate already sent; any other value is
     * a general error. For cards A and B where only A is pending unsent, A goes to the bad map and
     * B gets a task.
     */
    private void sendRequest(List<PWSRequestLostCard> unblockCardList, PWSUser user, String card, int sendOC,
                             String blockComment, Map<TypeMessage, List<String>> goodMessages, Map<TypeMessage,
            List<String>> badMessages) {

        // Проверяем, есть ли в списке заявка на разблокировку для данной карты и статус посылки = 0, не уходила еще
        if (unblockCardList != null) {
            for (PWSRequestLostCard blockCard : unblockCardList) {
                if (blockCard.getCardNum().equals(card) && blockCard.getSendStatus() == 0) {
                    TypeMessage typeMessage = TypeMessage.REQUEST_DUPLICATE_NOT_SENT_ERROR;
                    if (!badMessages.containsKey(typeMessage)) {
                        badMessages.put(typeMessage, new ArrayList<String>());
                    }
                    badMessages.get(typeMessage).add(card);
                    return;
                }
            }
        }

        int result = user.getTaskToSend().addUnblockCardTask(card, blockComment, sendOC);
        TypeMessage typeMessage = null;
        if (result == 0) {
            typeMessage = sendOC == 0 ? TypeMessage.REQUEST_CREATED : TypeMessage.REQUEST_CREATED_AND_SENT;
            if (!goodMessages.containsKey(typeMessage)) {
                goodMessages.put(typeMessage, new ArrayList<String>());
            }
            goodMessages.get(typeMessage).add(card);
        } else {
            typeMessage = result == -2 ? TypeMessage.REQUEST_DUPLICATE_SENT_ERROR : TypeMessage.REQUEST_GENERAL_ERROR;
            if (!badMessages.containsKey(typeMessage)) {
                badMessages.put(typeMessage, new ArrayList<String>());
            }
            badMessages.get(typeMessage).add(card);
        }
    }

    /**
     * Each constant holds an untranslated message text that loadHandler passes to getTransText;
     * setMessage changes the shared constant for every later request.
     */
    private enum TypeMessage {
        REQUEST_DUPLICATE_NOT_SENT_ERROR("Заявки на разблокировку карт уже созданы. Для разблокировки карт заявки необходимо отправить."),
        REQUEST_CREATED("Заявки на разблокировку карт созданы. После проверки не забудьте отправить заявки."),
        REQUEST_CREATED_AND_SENT("Заявки на разблокировку карт созданы и отправлены."),
        REQUEST_DUPLICATE_SENT_ERROR("Заявки на разблокировку карт не созданы: уже имеются неподтвержденные заявки."),
        REQUEST_GENERAL_ERROR("Ошибка при создании заявок. Заявки не созданы.");
        private String message;

        private TypeMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

}

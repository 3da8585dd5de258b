/*
 * Struts action for the card-blocking page. It lists cards, collects the user's chosen card or
 * cards, and files one blocking request per card through the user's task-to-send object,
 * optionally sending it at once. prepareData stores the user's pending block-card requests in the
 * session, and loadHandler reads that list to reject cards that already have an unsent request.
 * Per-card outcomes are grouped by message type and reported as one combined message and one
 * combined error. loadPage also deletes pending requests on demand.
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

public class BlockCardAction extends TemplateAction {

    private static Log log = LogFactory.getLog(BlockCardAction.class);


    /**
     * Outcome categories for a single card. Each message is Russian source text that passes
     * through the user's translation before display.
     */
    private enum TypeMessage{
        REQUEST_DUPLICATE_NOT_SENT_ERROR("Заявки на блокировку карт уже созданы. Для блокировки карт заявки необходимо отправить."),
        REQUEST_CREATED("Заявки на блокировку карт созданы. После проверки не забудьте отправить заявки."),
        REQUEST_CREATED_AND_SENT("Заявки на блокировку карт созданы и отправлены."),
        REQUEST_DUPLICATE_ERROR("Заявки на блокировку карт не созданы: уже имеются неподтвержденные заявки."),
        REQUEST_GENERAL_ERROR("Ошибка при создании заявок. Заявки не созданы.")
        ;

        private String message;

        TypeMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * The pending list is stored in the session, not the request, so that a later submit request
     * can still check it for duplicates.
     */
    protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        req.setAttribute("cards", PWSDictionary.getOnceCardsWithHolder(getUser(req), getUser(req).isPopupCardSelection()));
        ((HttpServletRequest) req).getSession().setAttribute("blockCardList", getUser(req).getTaskToSend().getBlockCardList());
    }

    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;

        // There are two selection modes: popup selection keeps one cardId, and the other mode
        // keeps a cardIdList array. Each branch clears the send-immediately flag while nothing is
        // selected, then lets a request parameter replace the selection.
        if(getUser(req).isPopupCardSelection()){
            if (form.get("cardId").equals("")) {
                form.set("sendOC", false);
            }
            String cardID = req.getParameter("cardID");
            if (cardID != null) {
                form.set("cardId", cardID);
            }
        }else{
            if (form.getStrings("cardIdList").length == 0) {
                form.set("sendOC", false);
            }
            String[] cardIDList = req.getParameterValues("cardIDList");
            if (cardIDList != null) {
                form.set("cardIdList", cardIDList);
            }
        }

        // A delID of "ALL" removes every pending block-card request; any other value is taken as
        // the id of one request to remove.
        String delID = req.getParameter("delID");
        if (delID != null) {
            if (delID.equals("ALL")) {
                getUser(req).getTaskToSend().deleteAllBlockCards();
            } else {
                getUser(req).getTaskToSend().deleteBlockCard(delID);
            }
        }
        return mapping.getInputForward();
    }

    /**
     * A submit (parameter submit equal to "1") files requests for the selected cards and saves
     * grouped messages. Without a submit, a sendAll parameter sends all pending block-card
     * requests.
     */
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ActionMessages actionErrors = new ActionMessages();
        ActionMessages actionMessages = new ActionMessages();
        Map<TypeMessage, List<String>> goodMessages = new HashMap<TypeMessage, List<String>>();
        Map<TypeMessage, List<String>> badMessages = new HashMap<TypeMessage, List<String>>();
        int sendOC = 0;

        DynaActionForm form = (DynaActionForm) actionForm;
        log.info("loadHandler");
        form.set("sendOC", req.getParameter("sendOC") != null);
        int canSendOCImm = getUser(req).getCanSendOCImm();
        // canSendOCImm decides the send-immediately flag: 0 follows the checkbox, 1 forces 0, 2
        // forces 1, and any other value leaves the initial 0. For example, with 0 and the box
        // ticked, sendOC becomes 1.
        sendOC = (canSendOCImm == 0) ? (((Boolean) form.get("sendOC")) ? 1 : 0) : sendOC;
        sendOC = (canSendOCImm == 1) ? 0 : sendOC;
        sendOC = (canSendOCImm == 2) ? 1 : sendOC;

        boolean isSubmit = false;
        // Only the exact value "1" counts as a submit; a missing or different value takes the else
        // branch.
        if (req.getParameter("submit") != null) {
            isSubmit = req.getParameter("submit").equals("1");
        }
        if (isSubmit) {
            PWSUser user = getUser(req);
            String blockComment = form.getString("blockComment");

            // This reads the list that prepareData put in the session. If that list is missing,
            // sendRequest skips the duplicate check.
            List<PWSRequestLostCard> blockCardList = (List<PWSRequestLostCard>) ((HttpServletRequest) req).getSession().getAttribute("blockCardList");
            if(!getUser(req).isPopupCardSelection()){
                for(String c: form.getStrings("cardIdList")){
                    sendRequest(blockCardList, user, c, sendOC, blockComment, goodMessages, badMessages);
                }
            }else{
                sendRequest(blockCardList, user, form.getString("cardId"), sendOC, blockComment, goodMessages, badMessages);
            }

            // Each outcome type adds its translated message and then the number of cards. For
            // example, three cards created without immediate sending give the REQUEST_CREATED
            // text, a translated count label and ": 3". The HashMap's iteration order decides the
            // order of the types.
            if (goodMessages.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (TypeMessage gm : goodMessages.keySet()) {
                    stringBuilder.append(user.getTransText(gm.getMessage())).
                            append(goodMessages.get(gm).size()>0?" "+user.getTransText("Количество заявок") + ": " + goodMessages.get(gm).size():"");
                }
                actionMessages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(stringBuilder.toString(), false));
                saveMessages(req, actionMessages);
            }

            // Failures are gathered the same way but saved as errors under the "result" key, so
            // success and failure texts can appear together.
            if (badMessages.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (TypeMessage gm : badMessages.keySet()) {
                    stringBuilder.append(user.getTransText(gm.getMessage())).
                            append(badMessages.get(gm).size()>0?" "+user.getTransText("Количество заявок") + ": " + badMessages.get(gm).size():"");
                }
                actionErrors.add("result", new ActionMessage(stringBuilder.toString(), false));
                saveErrors(req, actionErrors);
            }

        } else {
            String sendAll = req.getParameter("sendAll");
            if (sendAll != null) {
                getUser(req).getTaskToSend().sendAllBlockCard();
            }
        }
        // The page gets the submitted checkbox state, not the computed sendOC, so it redisplays
        // what the user chose.
        req.setAttribute("sendOC", form.get("sendOC"));
        return mapping.getInputForward();
    }

    /**
     * Files one card's request and records the card under its outcome type in the good or bad map,
     * creating that type's list on first use.
     */
    private void sendRequest(List<PWSRequestLostCard> blockCardList, PWSUser user, String card, int sendOC, String blockComment,Map<TypeMessage, List<String>> goodMessages,Map<TypeMessage, List<String>> badMessages) {
        int result;
        if(blockCardList!=null) {
            // A card already in the session list with send status 0 is rejected before
            // addBlockCardTask is called, so no second request is filed.
            for (PWSRequestLostCard blockCard : blockCardList) {
                if (
                        blockCard.getCardNum().equals(card)
                                && blockCard.getSendStatus() == 0) {
                    TypeMessage typeMessage = TypeMessage.REQUEST_DUPLICATE_NOT_SENT_ERROR;
                    if (!badMessages.containsKey(typeMessage)) {
                        badMessages.put(typeMessage, new ArrayList<String>());
                    }
                    badMessages.get(typeMessage).add(card);
                    return;
                }
            }
        }

        // Result 0 means success: created-and-sent when sendOC is 1, otherwise created. -2 means a
        // duplicate, and any other nonzero value counts as a general failure.
        result = user.getTaskToSend().addBlockCardTask(card, blockComment, sendOC);
        TypeMessage typeMessage = null;
        if (result == 0) {
            typeMessage = (sendOC == 0) ? TypeMessage.REQUEST_CREATED : TypeMessage.REQUEST_CREATED_AND_SENT;
            if (!goodMessages.containsKey(typeMessage)) {
                goodMessages.put(typeMessage, new ArrayList<String>());
            }
            goodMessages.get(typeMessage).add(card);
        } else {
            typeMessage = (result == -2) ? TypeMessage.REQUEST_DUPLICATE_ERROR : TypeMessage.REQUEST_GENERAL_ERROR;
            if (!badMessages.containsKey(typeMessage)) {
                badMessages.put(typeMessage, new ArrayList<String>());
            }
            badMessages.get(typeMessage).add(card);
        }
    }

}

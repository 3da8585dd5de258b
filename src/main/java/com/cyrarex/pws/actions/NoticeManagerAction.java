/*
 * Prepares the client's notice management page. After checking the user, it fetches notices of
 * type 1 and a list of managers through a NoticeService kept in the session, then publishes both
 * lists and the manager count as session attributes. A map of translated interface phrases goes on
 * the request for the view. The service is created on first use and stored under the key
 * "noticeService", which NoticeSubscribeAction also reads and writes, so either action may create
 * the instance the other reuses. On success control goes to the mapping's input forward.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.notice.Notice;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.cyrarex.pws.forms.NoticeManagerForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Действие для управления оповещениями сотрудников клиента
 */
public class NoticeManagerAction extends BaseAction {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A missing user fails before the try block, so this exception is thrown without the error
        // log below.
        PWSUser user = getUser(request);
        if (user == null) {
            throw new InsuffientRightsException();
        }
        // The service is built for the user of the first request in the session and reused
        // afterwards; it is set up before checkAuthentication runs.
        NoticeService noticeService = (NoticeService) request.getSession().getAttribute("noticeService");
        if (noticeService == null) {
            noticeService = new NoticeService(user);
            request.getSession().setAttribute("noticeService", noticeService);
        }
        try {
            checkAuthentication(request);
            // Find notices of type 1
            List<Notice> noticeList = noticeService.findNoticeByType(1);
            // Each notice is logged at info level through its toString, once per request.
            for (Notice notice : noticeList) {
                log.info(notice.toString());
            }
            request.getSession().setAttribute("noticeList", noticeList);

            //Find fleet-managers
            NoticeManagerForm noticeManagerForm = (NoticeManagerForm) form;

            // The managers list is stored on the form and its size is copied into the count; a
            // null list would throw here and reach the catch block.
            noticeManagerForm.setFleetManagers(noticeService.findManagersForNoticeByClient());
            noticeManagerForm.setCountManagers(noticeManagerForm.getFleetManagers().size());

            // The same list and count are also placed in the session, so they outlive this
            // request, unlike the phrase map.
            request.getSession().setAttribute("noticeManagerList", noticeManagerForm.getFleetManagers());
            request.getSession().setAttribute("countFleetManager", noticeManagerForm.getCountManagers());
            setTranslatedPhrases(request, user);
            return mapping.getInputForward();
        } catch (Exception e) {
            // Any failure inside the try is logged with its stack trace and rethrown unchanged, so
            // the caller's exception handling still applies.
            log.error("NoticeManagerAction error ", e);
            throw e;
        }
    }

    /**
     * Builds the phrase map the page needs: each key starting with "t$" maps to the user's
     * translation of a fixed source phrase, and the map is set as the request attribute
     * "phraseMap". The keys are distinct, so each put adds one entry.
     */
    private void setTranslatedPhrases(HttpServletRequest req, PWSUser user) {
        Map<String, String> phraseMap = new HashMap<String, String>();

        phraseMap.put("t$NoticeSavedForHolders", user.getTransText("SMS-оповещения держателей успешно сохранены"));
        phraseMap.put("t$NoticeSavedForManagers", user.getTransText("SMS-оповещения менеджеров успешно сохранены"));
        phraseMap.put("t$NoticeSavedForCouponHolders", user.getTransText("SMS-оповещения держателей электронных талонов успешно сохранены"));
        phraseMap.put("t$NoticeSaveErrorForHolders", user.getTransText("Возникла ошибка во время сохранения оповещений держателей"));
        phraseMap.put("t$NoticeSaveErrorForManagers", user.getTransText("Возникла ошибка во время сохранения оповещений менеджеров"));
        phraseMap.put("t$NoticeSaveErrorForCouponHolders", user.getTransText("Возникла ошибка во время сохранения оповещений держателей электронных талонов"));
        phraseMap.put("t$PhoneNotSet", user.getTransText("не установлен"));
        phraseMap.put("t$HolderPhoneDeleteError", user.getTransText("Возникла ошибка при удалении телефона держателя:"));
        phraseMap.put("t$ChangePhone", user.getTransText("Изменение телефона"));
        phraseMap.put("t$PhoneNumber", user.getTransText("Номер телефона"));
        phraseMap.put("t$CardHolderInfoSaveError", user.getTransText("Возникла ошибка во время сохранения информации о держателе карты"));
        phraseMap.put("t$NoFleetManagers", user.getTransText("Нет флит-менеджеров для оповещения"));
        phraseMap.put("t$FleetManagerDeleteError", user.getTransText("Возникла ошибка при удалении флит-менеджера:"));
        // The {0} placeholder is passed to getTransText unfilled; nothing here substitutes it.
        phraseMap.put("t$DelHolderPhone", user.getTransText("Удалить телефон держателя карты {0}?"));
        phraseMap.put("t$DelManager", user.getTransText("Удалить менеджера?"));
        phraseMap.put("t$Change", user.getTransText("Изменить"));
        phraseMap.put("t$Delete", user.getTransText("Удалить"));
        phraseMap.put("t$FleetManagerInfoError", user.getTransText("Возникла ошибка во время получения информации о флит-менеджере"));
        phraseMap.put("t$EditManager", user.getTransText("Редактирование менеджера"));
        phraseMap.put("t$AddManager", user.getTransText("Добавление менеджера"));
        phraseMap.put("t$FioManager", user.getTransText("ФИО менеджера"));
        phraseMap.put("t$ManagerPhone", user.getTransText("Телефон менеджера"));
        phraseMap.put("t$Confirm", user.getTransText("Подтвердить"));
        phraseMap.put("t$Cancel", user.getTransText("Отменить"));
        phraseMap.put("t$OK", user.getTransText("OK"));
        req.setAttribute("phraseMap", phraseMap);
    }
}

/*
 * Prepares the electronic-coupon holder notice page as a Struts action. It rejects requests
 * without a user and reuses or creates the session's NoticeService. It then loads type 3 notices
 * into the session and adds translated phrases to the request before forwarding back to the
 * mapping's input page. No form or row count is handled here. The "noticeService" and "noticeList"
 * session keys are the same ones the card-holder action uses.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.notice.Notice;
import com.cyrarex.pws.blogic.notice.NoticeService;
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

public class NoticeHolderCouponsAction extends BaseAction {
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Without a user the request fails with InsuffientRightsException before the session is
        // touched.
        PWSUser user = getUser(request);
        if (user == null) {
            throw new InsuffientRightsException();
        }

        // If the card-holder action already ran in this session, its cached service is reused;
        // otherwise one is created with this user and stored under the shared key.
        NoticeService noticeService = (NoticeService) request.getSession().getAttribute("noticeService");
        if (noticeService == null) {
            noticeService = new NoticeService(user);
            request.getSession().setAttribute("noticeService", noticeService);
        }

        try {
            // The check runs inside the try, so a failure here is logged and rethrown like any
            // other error in this block.
            checkAuthentication(request);
            
            // notice type 3: electronic coupon holder notices
            List<Notice> noticeList = noticeService.findNoticeByType(3);
            
            // Logs each notice at info level, one entry per element.
            for (Notice n : noticeList) {
                log.info(n.toString());
            }
            // This overwrites any list the card-holder action stored under the same key, so the
            // session holds only the most recently loaded type.
            request.getSession().setAttribute("noticeList", noticeList);
            
            // Phrases are added only on success; after an exception the view gets no "phraseMap"
            // attribute.
            setTranslatedPhrases(request, user);
            return mapping.getInputForward();
        } catch (Exception e) {
            // The exception is rethrown unchanged after logging so Struts error handling still
            // applies.
            log.error("NoticeHolderCouponsAction error ", e);
            throw e;
        }
    }
    
    /**
     * Puts the same keys and source phrases as the card-holder action, each translated through the
     * user, into a fresh map that is set as the request attribute "phraseMap" on every call.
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

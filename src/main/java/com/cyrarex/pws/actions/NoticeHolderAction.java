/*
 * Prepares the card-holder notice page as a Struts action. It reads an optional row count, rejects
 * requests without a user, and reuses or creates a NoticeService kept in the session under
 * "noticeService". With that service it loads type 2 notices and the cards for notice into session
 * attributes and the form. It then adds a map of translated phrases to the request and forwards
 * back to the mapping's input page. The coupon action reads and writes the same "noticeService"
 * and "noticeList" session keys.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.notice.Notice;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.cyrarex.pws.forms.NoticeHolderForm;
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

public class NoticeHolderAction extends BaseAction {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        // The row count is passed to the view as the raw parameter string, with no parsing, and
        // defaults to "50" when absent. It is set before the user check, so it is in the request
        // even if the user check below throws.
        String numRows = request.getParameter("numRows");
        if (numRows == null) {
            numRows = "50";
        }
        request.setAttribute("numRows", numRows);

        // A missing user stops the request with InsuffientRightsException before any session
        // attribute is read or written.
        PWSUser user = getUser(request);
        if (user == null) {
            throw new InsuffientRightsException();
        }

        // The service is created once per session with the user seen on that request, and later
        // requests reuse the cached instance.
        NoticeService noticeService = (NoticeService) request.getSession().getAttribute("noticeService");
        if (noticeService == null) {
            noticeService = new NoticeService(user);
            request.getSession().setAttribute("noticeService", noticeService);
        }

        try {
            // The check sits inside the try, so an exception it throws is logged and rethrown the
            // same way as a service failure.
            checkAuthentication(request);
            
            // notice type 2: card holder notices
            List<Notice> noticeList = noticeService.findNoticeByType(2);
                       
            // Each loaded notice is written to the log at info level, one entry per notice.
            for (Notice n : noticeList) {
                log.info(n.toString());
            }
            // Kept in the session rather than the request, so the list outlives this request. The
            // coupon action writes the same key, so the list from whichever action ran last is the
            // one stored.
            request.getSession().setAttribute("noticeList", noticeList);
            
            // The cast requires the mapping to supply a NoticeHolderForm; any other form type
            // throws ClassCastException, which is logged and rethrown below.
            NoticeHolderForm noticeHolderForm = (NoticeHolderForm) form;
            noticeHolderForm.setNoticeHolders(noticeService.findCardsForNoticeByClient());
            // The same list the form holds is also published in the session under
            // "noticeHolderList".
            request.getSession().setAttribute("noticeHolderList", noticeHolderForm.getNoticeHolders());
            
            setTranslatedPhrases(request, user);
            return mapping.getInputForward();
        } catch (Exception e) {
            // The exception is rethrown unchanged after logging, so Struts exception handling
            // still receives it.
            log.error("NoticeManagerAction error ", e);
            throw e;
        }
    }
	
    /**
     * Builds a map from "t$" keys to this user's translation of each source phrase. It is stored
     * as a request attribute, so it is rebuilt on every request. The "t$DelHolderPhone" text keeps
     * its {0} placeholder unfilled here.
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

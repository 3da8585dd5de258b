/*
 * Struts page action for the API key screen. It asks ApiService for the user's current key and
 * stores in the session whether a key exists, together with its id, contract number, contract date
 * and creation date. It then puts a map of translated dialog texts into the request. When there is
 * no key, the id becomes an empty string and the other details a Russian placeholder meaning
 * "absent", so the page can read every attribute in either case.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.api.ApiService;
import com.cyrarex.pws.blogic.PWSApi;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ApiAction extends TemplateAction {
    protected Log log = LogFactory.getLog(getClass());

    private static final int ERR_MSG_ID = -1;

    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        log.info("ApiAction loadPage");
        PWSUser user = getUser(req);

        ApiService apiService = new ApiService(user);
        final PWSApi pwsApi = apiService.getApiKey();

        // These values go into the session rather than the request, so they stay visible on later
        // requests until the next page load overwrites them.
        req.getSession().setAttribute("hasApiKey", pwsApi != null);
        req.getSession().setAttribute("idKey", pwsApi == null ? "" : pwsApi.getIdKey());
        req.getSession().setAttribute("contractNum", pwsApi == null ? "отсутствует" : pwsApi.getContractNum());
        req.getSession().setAttribute("contractDate", pwsApi == null ? "отсутствует" : pwsApi.getContractDate());
        req.getSession().setAttribute("creationDate", pwsApi == null ? "отсутствует" : pwsApi.getCreationDate());

        setTranslatedPhrases(req, user);

        return mapping.getInputForward();
    }

    /**
     * Each key prefixed t$ maps to the user's translation, via getTransText, of a fixed Russian
     * phrase. This lets the page script read confirmation, error and button texts in the user's
     * language from one request attribute.
     */
    private void setTranslatedPhrases(HttpServletRequest req, PWSUser user){
        Map<String,String> phraseMap = new HashMap<String, String>();
        phraseMap.put("t$DelApiKey",user.getTransText("Вы уверены, что хотите удалить авторизационный ключ для работы с API?"));
        phraseMap.put("t$CreateApiKey",user.getTransText("Вы уверены, что хотите получить авторизационный ключ для работы с API?"));
        phraseMap.put("t$ReuseApiKey",user.getTransText("Вы уверены, что хотите перевыпустить авторизационный ключ для работы с API?"));
        phraseMap.put("t$CopyApiKeyMessage",user.getTransText("Скопируйте и сохраните ключ, который вам нужно использовать для работы с API"));
        phraseMap.put("t$DelApiKeyError",user.getTransText("Ошибка удаления ключа"));
        phraseMap.put("t$CreateApiKeyError",user.getTransText("Ошибка создания ключа"));
        phraseMap.put("t$Confirm",user.getTransText("Подтвердить"));
        phraseMap.put("t$Cancel",user.getTransText("Отменить"));
        phraseMap.put("t$OK", user.getTransText("OK"));
        req.setAttribute("phraseMap",phraseMap);
    }
}

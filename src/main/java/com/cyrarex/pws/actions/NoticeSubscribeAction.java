/*
 * Handles a client's subscription request. It checks the user, gets or creates the session's
 * NoticeService, and calls its subscribe method when the form's "noticeSubscribe" field is set. It
 * then routes either to the "noticeHolder" forward or back to the input page, depending on the
 * user's confirmSendNotice flag.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Действие для подписки клиента на оповещение своих клиентов (держателей карт)
 */
public class NoticeSubscribeAction  extends BaseAction {
    /**
     * Forward name looked up in the mapping when the user's confirmSendNotice flag is true.
     */
    public static final String NOTICE_HOLDER = "noticeHolder";

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        PWSUser user = getUser(request);
        if (user == null) {
            throw new InsuffientRightsException();
        }
        try { 
            checkAuthentication(request);
            NoticeService noticeService = (NoticeService) request.getSession().getAttribute("noticeService");
            if (noticeService == null) {
                noticeService = new NoticeService(user);
                request.getSession().setAttribute("noticeService", noticeService);
            }
            DynaActionForm formAction = (DynaActionForm) form;

            // Any non-null value of this dynamic form property counts as a subscribe request; a
            // null leaves the subscription untouched.
            if (formAction.get("noticeSubscribe") != null){
                noticeService.subscribe_for_notice();
            }
            if (user.getConfirmSendNotice()){
                return mapping.findForward(NOTICE_HOLDER);
            }
            return mapping.getInputForward();
        }  catch (Exception e) {
             // Only the exception message is logged, without the stack trace, before the exception
             // is rethrown.
             log.error("action error NoticeSubscribeAction " + e.getMessage());
             throw e;
        }        
    }
    
   
}

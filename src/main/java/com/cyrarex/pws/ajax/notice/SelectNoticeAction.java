/*
 * Saves a user's notice subscriptions for one notice type. The body is a JSON array of selected
 * notice ids, and a query parameter picks the type. Every notice of that type is marked subscribed
 * or not, depending on whether its id is in the array. The whole list is then saved in one
 * updateNotices call, using the session's shared NoticeService.
 */
package com.cyrarex.pws.ajax.notice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.notice.Notice;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.cyrarex.pws.forms.ChangePasswordForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.io.BufferedReader;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelectNoticeAction extends BaseAction {
	private static Log log = LogFactory.getLog(SelectNoticeAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		PWSUser user = getUser(request);

		ChangePasswordForm changePasswordForm = (ChangePasswordForm) actionForm;

		if ((user == null) || (!(user.isClientAccess())))
			throw new InsuffientRightsException();

		try {
			checkAuthentication(request);

			NoticeService noticeService = (NoticeService) request
					.getSession().getAttribute("noticeService");

			if (noticeService == null) {
				noticeService = new NoticeService(user);
				request.getSession().setAttribute("noticeService",
						noticeService);
			}

			log.info("SelectNoticeAction Action");
			BufferedReader reader = request.getReader();

			ObjectMapper jsonMapper = new ObjectMapper();

			try {
				// A body that is not a JSON array of strings throws here and gets a 400 carrying
				// the exception message.
				String noticeArr[] = (String[]) jsonMapper.readValue(reader, String[].class);
				List<String> selectedNotice = Arrays.asList(noticeArr);
				// Only the parameter's presence matters, tested in a fixed order. With both
				// manager and holder present the type is 1; with holder alone it is 2; with none
				// of the three it stays 0.
				int typeNoticeId = 0; 
				if ( request.getParameter("manager") != null){
					typeNoticeId = 1;
				} else if ( request.getParameter("holder") != null){
					typeNoticeId = 2;
				} else if ( request.getParameter("holderCoupons") != null){
					typeNoticeId = 3;
				}
				List<Notice> noticeList = noticeService.findNoticeByType(typeNoticeId);
				// contains compares with equals against the array's strings. Notices whose id is
				// not in the array are unsubscribed, so the array must list every notice to keep,
				// not only changes.
				for ( Notice notice : noticeList ){
					log.info("selectedNotice.contains(notice.getId()) = "+notice.getId()+" "+Boolean.valueOf(selectedNotice.contains(notice.getId())).toString());
					notice.setSubscribed(selectedNotice.contains(notice.getId()));
				}
				// All notices of the type are written back, including those whose flag did not
				// change.
				noticeService.updateNotices(noticeList);
			} catch (Exception e) {
				log.error("action error "+e.getMessage());
				response.sendError(400, e.getMessage());
				return null;
			}
		} catch (Exception e) {
			// Only failures outside the inner block, such as the authentication check or session
			// access, reach this 500 branch.
			log.error("action error "+e.getMessage());
			response.sendError(500);
		}
		return null;
	}
}

/*
 * Deletes the phone entry of one cardholder, given the card number as a JSON string in the request
 * body. After the client-access check it reuses or creates the session's NoticeService, finds the
 * holder by card and deletes its phone. An unknown card gets 400 with a message, and other
 * failures get 500.
 */
package com.cyrarex.pws.ajax.notice;

import com.caucho.env.repository.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.notice.NoticeHolder;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.io.BufferedReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelHolderPhoneAction extends BaseAction {
	private static Log log = LogFactory.getLog(DelHolderPhoneAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Missing users or users without client access are rejected before the try, so this
		// exception is not turned into a 500.
		PWSUser user = getUser(request);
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

			BufferedReader reader = request.getReader();

			ObjectMapper jsonMapper = new ObjectMapper();

			try {
				// The whole body must be one JSON value that Jackson can read as a String; the
				// card number is passed to the lookup unchanged.
				String cardNumber = (String) jsonMapper.readValue(reader,
						String.class);

				NoticeHolder noticeHolder = noticeService
						.findNoticeHolderByCardNumber(cardNumber);
				if (noticeHolder != null) {
					// Deletion happens only when the lookup found a holder, so an unknown card
					// never reaches deleteHolderPhone.
					noticeService.deleteHolderPhone(noticeHolder);
				} else {
                    log.error("Holder of card "+cardNumber+" not found (client id = "+user.getClientId()+")");
                    response.sendError(400, "No such cardholder");
                }

			} catch (RepositoryException e) {
                log.error(e.getMessage());
				response.sendError(500);
			}
		} catch (Exception e) {
            // Anything not caught as RepositoryException, such as a body that will not parse, ends
            // here as a 500.
            log.error("action error "+e.getMessage());
			response.sendError(500);
		}
		return null;
	}
}

/*
 * Saves the phone number of a cardholder sent as a JSON NoticeHolder in the request body. After
 * the client-access check it reuses or creates the session's NoticeService, parses the body and
 * validates the phone. Errors go back as a JSON ClientError list with status 400. A valid holder
 * is passed to updatePhoneHolder and no body is sent.
 */
package com.cyrarex.pws.ajax.notice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.ClientError;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.blogic.notice.NoticeHolder;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.io.BufferedReader;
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

public class SavePhoneHolderAction extends BaseAction {

	private static Log log = LogFactory.getLog(SavePhoneHolderAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
							HttpServletRequest request, HttpServletResponse response)
			throws Exception {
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

			NoticeHolder holderDetail = null;

			List<ClientError> errors = new ArrayList<ClientError>();

			try {
				// A body that does not map onto NoticeHolder leaves holderDetail null and records
				// PARSE_ERR. The phone check below is then skipped, so the reply holds that single
				// error.
				holderDetail = (NoticeHolder) jsonMapper.readValue(reader,
						NoticeHolder.class);
			} catch (Exception e) {
				errors.add(new ClientError("PARSE_ERR", "clien error"));
			}
			// Only the phone number is validated; other fields of the holder are passed through as
			// received.
			if (holderDetail != null && !ValidationUtils.validatePhone(holderDetail.getPhoneNumber()))
				errors.add(new ClientError("CLIENT_ERR",
						user.getTransText("Неправильный формат телефона. Введите телефон в формате: +7XXXXXXXXXX, +380XXXXXXXXX, +995XXXXXXXXX, +994XXXXXXXXX. Например: +73332224444, +380333444777, +995111222333, +994501112233"), "phoneNumber"));
			// Returning here keeps updatePhoneHolder from running on a null or invalid holder.
			if (errors.size() > 0) {
				log.error(errors.get(0).toString());
				ClientError.writeErrorToResponce(response, 400, errors);
				return null; // write JSON with errors to response
			}
			
			// Success sends no body, so the caller sees the default status with an empty response.
			noticeService.updatePhoneHolder(holderDetail);

		} catch (Exception e) {
			log.error("SavePhoneHolderAction error "+e.getMessage());
			response.sendError(500); // internal server error
		}

		return null;
	}
	
	/**
	 * Puts a one-entry map under the request attribute "phraseMap", keyed t$NotCorrectPhone,
	 * holding the user's translation of a fixed phrase.
	 */
	private void setTranslatedPhrases(HttpServletRequest req, PWSUser user){
		Map<String, String> phraseMap = new HashMap<String, String>();

		phraseMap.put("t$NotCorrectPhone", user.getTransText("Введите номер мобильного телефона (например: +73332224444, +380333444777)"));
		req.setAttribute("phraseMap", phraseMap);
	}
}

/*
 * Returns the phone details of one cardholder as JSON, chosen by the "cardNumber" query parameter.
 * It follows the same order as the other notice actions: a client-access check, a 400 reply for a
 * missing parameter, then the shared session NoticeService is reused or created. The holder is
 * then serialized with Jackson, and any failure gets 500.
 */
package com.cyrarex.pws.ajax.notice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.ajax.HolderCouponsAction;
import com.cyrarex.pws.blogic.notice.NoticeHolder;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetHolderDetailsAction extends BaseAction {

	private static Log log = LogFactory.getLog(HolderCouponsAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PWSUser user = this.getUser(request);

		if ((user == null) || (!(user.isClientAccess()))) {
			throw new InsuffientRightsException();
		}

		try {
			checkAuthentication(request);

			String cardNumber = request.getParameter("cardNumber");
			// Only an absent parameter is rejected; an empty cardNumber goes on to the lookup.
			if ( cardNumber == null ){
				response.sendError(400);
				return null;
			}

			NoticeService noticeService = (NoticeService) request
					.getSession().getAttribute("noticeService");
			if (noticeService == null) {
				noticeService = new NoticeService(user);
				request.getSession().setAttribute("noticeService",
						noticeService);
			}

			// When the lookup returns null, Jackson writes the JSON literal null rather than
			// sending an error.
			NoticeHolder holderDetails = noticeService.findPhoneHolderByCard(cardNumber);

			ObjectMapper jsonMapper = new ObjectMapper();

			// Both headers are set before getWriter, so the output is encoded as UTF-8.
			response.setContentType("application/json;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			
			PrintWriter out = response.getWriter();
			
			jsonMapper.writeValue(out, holderDetails);
			
			out.flush();

		} catch (Exception e) {
			log.error("GetHolderDetailsAction error "+e.getMessage());
			response.sendError(500); // internal server error
		} 

		return null;
	}
	
	/**
	 * Builds a one-entry map from the key t$PhoneNotFound to the user's translation of a fixed
	 * phrase, and stores it as the request attribute "phraseMap".
	 */
	private void setTranslatedPhrases(HttpServletRequest req, PWSUser user){
		Map<String, String> phraseMap = new HashMap<String, String>();
		
		phraseMap.put("t$PhoneNotFound", user.getTransText("Не найден телефон держателя карты"));
		req.setAttribute("phraseMap", phraseMap);
	}

}

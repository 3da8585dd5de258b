/*
 * Creates or updates a fleet manager from a JSON body. The body is read into a FleetManager and
 * stamped with the session user's client id. It is then validated: the name must be 1 to 256
 * characters and the phone must pass ValidationUtils.validatePhone. Any error produces a JSON list
 * of ClientError with status 400. A valid manager with an id is updated, with no body sent back.
 * One without an id is inserted and echoed back as JSON, using the session's shared NoticeService.
 */
package com.cyrarex.pws.ajax.notice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.ClientError;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.blogic.notice.FleetManager;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.cyrarex.pws.forms.ChangePasswordForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsFleetManagerAction extends BaseAction {
	private static Log log = LogFactory.getLog(InsFleetManagerAction.class);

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

			BufferedReader reader = request.getReader();

			ObjectMapper jsonMapper = new ObjectMapper();

			FleetManager fleetManager = null;

			List<ClientError> errors = new ArrayList<ClientError>();

			try {
				// The client id from the session overwrites any client id in the body, so the
				// record is tied to the caller's client. If parsing fails, PARSE_ERR is recorded
				// and fleetManager stays null, so the field checks below are skipped.
				fleetManager = (FleetManager) jsonMapper.readValue(reader,
										FleetManager.class);
                log.info(fleetManager);
				fleetManager.setClientId(user.getClientId());
			} catch (Exception e) {
				errors.add(new ClientError("PARSE_ERR", "clien error"));
			}
            // Each check adds its own error, tagged with the field name as the third argument. An
            // empty name fails only the minimum check, while a 300-character name fails only the
            // maximum. A bad phone adds one more error alongside any name error.
            if (fleetManager != null && !ValidationUtils.validateMinLength(fleetManager.getNameManager(), 1))
                errors.add(new ClientError("CLIENT_ERR", user.getTransText("Не задано ФИО менеджера"), "nameManager"));
			if (fleetManager != null && !ValidationUtils.validateMaxLength(fleetManager.getNameManager(), 256))
				errors.add(new ClientError("CLIENT_ERR",
						user.getTransText("Поле ФИО менеджера не больше 256 символов"), "nameManager"));
			if (fleetManager != null && !ValidationUtils.validatePhone(fleetManager.getPhoneNumber()))
				errors.add(new ClientError("CLIENT_ERR",
						user.getTransText("Неправильный формат телефона. Введите телефон в формате: +7XXXXXXXXXX, +380XXXXXXXXX, +995XXXXXXXXX, +994XXXXXXXXX. Например: +73332224444, +380333444777, +995111222333, +994501112233"), "phoneNumber"));
			log.info("InsFleetManagerAction validate");
			// Every error found is sent, but only the first is logged.
			if (errors.size() > 0) {
				log.error(errors.get(0).toString());
				ClientError.writeErrorToResponce(response, 400, errors);
				return null; // write JSON with errors to response
			}
			
			// A null id means a new record. Only that path writes the manager back, after
			// insertFleetManager has run, so anything the insert sets on the object is included in
			// the reply.
			if ( fleetManager.getId() != null ){
				log.info("updateFleetManager");
				noticeService.updateFleetManager(fleetManager);
			} else {
				log.info("insertFleetManager");
				noticeService.insertFleetManager(fleetManager);
				
				response.setContentType("application/json;charset=UTF-8");
				response.setCharacterEncoding("UTF-8");
				
				PrintWriter out = response.getWriter();
				
				jsonMapper.writeValue(out, fleetManager);
				
				out.flush();
			}
		} catch (Exception e) {
			// Failures in the update or insert, or in writing the reply, end here as a 500.
			log.error("action error "+e.getMessage());
			response.sendError(500);
		}
		return null;
	}
}

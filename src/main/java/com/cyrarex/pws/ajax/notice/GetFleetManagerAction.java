/*
 * Returns one fleet manager as JSON, chosen by the "id" query parameter. After the client-access
 * check, a missing id gets 400. Otherwise the session's NoticeService is reused or created, the
 * manager is looked up and serialized with Jackson, and any failure gets 500.
 */
package com.cyrarex.pws.ajax.notice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.ajax.HolderCouponsAction;
import com.cyrarex.pws.blogic.notice.FleetManager;
import com.cyrarex.pws.blogic.notice.NoticeService;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFleetManagerAction extends BaseAction {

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

			String id = request.getParameter("id");

			// This check runs before the session is touched, so a request without id creates no
			// NoticeService.
			if (id == null) {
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

			// A non-numeric id makes Integer.valueOf throw and ends in the 500 branch. If no
			// manager matches, Jackson writes the JSON literal null with the default status.
			FleetManager fleetManager = noticeService.findFleetManagerById(Integer.valueOf(id));

			ObjectMapper jsonMapper = new ObjectMapper();

			// Content type and encoding are set before getWriter, because the writer's encoding is
			// fixed when it is obtained.
			response.setContentType("application/json;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			
			PrintWriter out = response.getWriter();
			
			jsonMapper.writeValue(out, fleetManager);
			
			out.flush();

		} catch (Exception e) {
			log.error("action error "+e.getMessage());
			response.sendError(500); // internal server error
		} 

		return null;
	}
}

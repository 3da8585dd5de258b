/*
 * Creates an API key for the calling user and returns it as a JSON string. Permission is checked
 * before anything else. ApiService then creates a key tied to the caller's IP address, and Jackson
 * writes it straight into the response body.
 */
package com.cyrarex.pws.actions;

import com.caucho.env.repository.RepositoryException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.api.ApiService;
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

/**
 * 
 * Обработчик генерации ключа API
 *
 */

public class GenerateApiKeyAction extends BaseAction {
	private static Log log = LogFactory.getLog(GenerateApiKeyAction.class);

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PWSUser user = getUser(request);
		
		// A missing user and a user without API permission both raise InsuffientRightsException
		// before any key is made.
		if (user == null || !user.isAllowUseApi()) {
			log.error("GenerateApiKey недостаточно прав");
			throw new InsuffientRightsException();
		}
		
		try {
			String ip = request.getRemoteAddr();
			ApiService apiService = new ApiService(user);
			String key = apiService.createApiKey(ip);
		
			ObjectMapper jsonMapper = new ObjectMapper();
			
			response.setContentType("application/json;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			
			// Jackson serializes a plain String as a quoted JSON string, so a key abc is sent as
			// "abc".
			jsonMapper.writeValue(out, key);
			out.flush();
		} catch (RepositoryException e) {
			log.error(e.getMessage());
			throw e;
		}
		
		// A null forward tells Struts that the response is already complete.
		return null;
	}

}

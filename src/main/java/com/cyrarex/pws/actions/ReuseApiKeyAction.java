/*
 * Answers a request to reuse an API key with a JSON reply. For a user allowed to use the API, it
 * reads the key id from the session attribute idKey and passes it, with the client's remote
 * address, to ApiService.reuseApiKey. The returned key is written as a JSON string. A missing
 * user, or one without API rights, gets InsuffientRightsException.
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

public class ReuseApiKeyAction extends BaseAction {

    private static Log log = LogFactory.getLog(ReuseApiKeyAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception {
        PWSUser user = getUser(request);
        if (user != null && user.isAllowUseApi()){
            try {
                String idKey = (String) request.getSession().getAttribute("idKey");
                String ip = request.getRemoteAddr();
                ApiService apiService = new ApiService(user);
                String key = apiService.reuseApiKey(idKey, ip);
                ObjectMapper jsonMapper = new ObjectMapper();
                response.setContentType("application/json;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter out = response.getWriter();
                // Jackson writes the String as a quoted JSON string, so a key abc is sent as
                // "abc".
                jsonMapper.writeValue(out, key);
                out.flush();
                // Returning null tells Struts the response is already written, so no forward
                // follows.
                return null;
            }
            catch (RepositoryException e) {
                log.error(e.getMessage());
                throw e;
            }
        } else {
            log.error("ReuseApiKey недостаточно прав");
            throw new InsuffientRightsException();
        }
    }

}

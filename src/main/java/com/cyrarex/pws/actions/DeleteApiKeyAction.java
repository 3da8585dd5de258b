/*
 * Deletes one API key for a user who is allowed to use the API. The key id comes from the session
 * attribute idKey, not from a request parameter, and is passed with the caller's remote address to
 * ApiService.deleteApiKey. Returning null means no forward follows.
 */
package com.cyrarex.pws.actions;

import com.caucho.env.repository.RepositoryException;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.api.ApiService;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteApiKeyAction extends BaseAction {

  private static Log log = LogFactory.getLog(DeleteApiKeyAction.class);

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

    PWSUser user = getUser(request);
    if (user != null && user.isAllowUseApi()) {
      try {
        // idKey must have been put into the session by an earlier request; if it is absent, null
        // is passed to deleteApiKey.
        String idKey = (String) request.getSession().getAttribute("idKey");
        String ip = request.getRemoteAddr();

        // Получение сервиса
        ApiService apiService = new ApiService(user);
        // Удаление ключа
        apiService.deleteApiKey(idKey, ip);
        return null;
      }
      catch (RepositoryException e) {
        log.error(e.getMessage());
        throw e;
      }

    } else {
      // A missing user and a user without the API right are handled the same way: logged, then
      // InsuffientRightsException.
      log.error("DeleteApiKey недостаточно прав");
      throw new InsuffientRightsException();
    }
  }
}

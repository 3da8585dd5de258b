/*
 * Shows and edits the user's queue of unsent tasks. loadPage first applies any deletions named by
 * request parameters: block, unblock, holder change, oil, generic tasks, and limit change requests
 * through oper=delete. It then sends everything if sendAll is present. Only after that does it
 * copy the remaining unsent lists into the session, so the page reflects the changes made in this
 * call. prepareData does nothing.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.RequestOnlLimitCard;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelayedTasksAction extends TemplateAction {
  private static Log log = LogFactory.getLog(DelayedTasksAction.class);

  protected void prepareData(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
  }

  protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
    PWSUser user = getUser(req);
    // Each delete parameter is checked on its own, so one request can remove several items of
    // different kinds.
    String blockID = req.getParameter("blockID");
    if (blockID != null) {
      getUser(req).getTaskToSend().deleteBlockCard(blockID);
    }
    String unblockID = req.getParameter("unblockID");
    if (unblockID != null) {
      getUser(req).getTaskToSend().deleteUnblockCard(unblockID);
    }
    String holderID = req.getParameter("holderID");
    if (holderID != null) {
      getUser(req).getTaskToSend().deleteChangeHolder(holderID);
    }
    String oilID = req.getParameter("oilID");
    if (oilID != null) {
      getUser(req).getTaskToSend().deleteOil(oilID);
    }
    String drID = req.getParameter("drID");
    String typeOper = req.getParameter("typeOper");
    // A generic task needs both its id and typeOper; either one alone is ignored.
    if (drID != null && typeOper != null) {
      getUser(req).getTaskToSend().deleteTask(drID, typeOper);
    }
  //Удалить LimitCardRequest
    if (req.getParameter("oper") != null) {
      if (req.getParameter("oper").equals("delete")) { 	//Удалить заявку на изменение лимита
        if (req.getParameter("id") != null) {
        //Удалить заявку
          Integer id = Integer.parseInt(req.getParameter("id"));
          // The limit request to remove is given as a new instance built only from the parsed id.
          RequestOnlLimitCard delRequestOnlLimitCard = new RequestOnlLimitCard(id);
          user.getRequestListOnlLimitCard().remove(delRequestOnlLimitCard);
        }
      }
    }
    String sendAll = req.getParameter("sendAll");
    // sendAll sends both the task queue and the limit change requests, the task queue first.
    if (sendAll != null) {
      getUser(req).getTaskToSend().sendAll();
      user.getRequestListOnlLimitCard().sendAll();
    }
    // These lists are read after the deletions and sendAll, so they show the state left by this
    // request.
    req.getSession().setAttribute("reqsDRtoSend", user.getTaskToSend().getNotSendTaskList());
    req.getSession().setAttribute("totalDRtoSend", user.getTaskToSend().getTotalTask());
    req.getSession().setAttribute("reqsOILtoSend", user.getTaskToSend().getNotOilTaskList());
    req.getSession().setAttribute("changeHolderTaskList", user.getTaskToSend().getNotChangeHolderTaskList());
    req.getSession().setAttribute("blockCardList", user.getTaskToSend().getNotSendBlockCardTaskList());
    req.getSession().setAttribute("unblockCardList", user.getTaskToSend().getNotSendUnblockCardTaskList());
    req.getSession().setAttribute("onlLimitCardReqList", user.getRequestListOnlLimitCard().getNotSendRequestList());
    // allEmpty is set on the request, not the session, so it never outlives this page load.
    req.setAttribute("allEmpty", getUser(req).getTaskToSend().isAllEmpty());
    return mapping.getInputForward();
  }
}

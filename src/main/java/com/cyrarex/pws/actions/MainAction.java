/*
 * Shows the main page: both handlers put the request principal, the subscription and blocked flags
 * and the user's news list into the request, and loadHandler can first divert to a single news
 * item when a newsId parameter is present.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.News;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MainAction extends TemplateAction {

    @Override
    protected ActionForward loadPage(ActionMapping am, ActionForm af, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Only loadPage sets lang_changed, and always to false.
        req.setAttribute("lang_changed",false);
        PWSUser user = getUser(req);
        // The request-scope user is the container principal, not the session PWSUser.
        req.setAttribute("user", req.getUserPrincipal());
        req.setAttribute("subscribed", user.getState() == PWSUser.State.ACTIVE_SUBSCR);
        req.setAttribute("blocked", user.getState() == PWSUser.State.BLOCKED);
            req.setAttribute("news", user.getNews());

        return am.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping am, ActionForm af, HttpServletRequest req, HttpServletResponse res) throws Exception {

        try {
            log.info("MainAction loadPage");
            // A non-numeric newsId or a failed lookup is only logged and falls through to the main
            // page instead of the single-news forward.
            if (req.getParameter("newsId")!=null){
                Integer newsId = Integer.parseInt(req.getParameter("newsId"));
                News oneNews = News.getOneNews(newsId);
                // The item's headline and body go into the session, not the request, before
                // forwarding to oneNews.
                req.getSession().setAttribute("headline", oneNews.getHeadline());
                req.getSession().setAttribute("body_news", oneNews.getBody_news());
                return am.findForward("oneNews");
            }

        } catch (Exception e) {
            log.error(e.getMessage());
        }

        PWSUser user = getUser(req);
        req.setAttribute("user", req.getUserPrincipal());
        req.setAttribute("subscribed", user.getState() == PWSUser.State.ACTIVE_SUBSCR);
        req.setAttribute("blocked", user.getState() == PWSUser.State.BLOCKED);

        req.setAttribute("news", user.getNews());

        return am.getInputForward();
    }
    
}

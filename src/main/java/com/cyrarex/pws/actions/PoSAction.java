/*
 * Lists the client's points of sale one page at a time. The three TemplateAction hooks set the
 * rows per page and the onlySelf flag, and fillData slices a list cached on the user. The onlySelf
 * choice is kept in the session so it carries across requests, and the page number comes from the
 * displaytag paging parameter of the table with id "pos". A missing page parameter counts as a
 * filter action and reloads the list with the current filter.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSPoS;
import com.cyrarex.pws.forms.PosForm;
import com.utils.common5.dbms.RepositoryException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;

/**
 * AC PoS List Action
 */
public class PoSAction extends TemplateAction {
    
    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm,
                                     HttpServletRequest req, HttpServletResponse res)
                                              throws Exception {
        PosForm formPos = (PosForm) actionForm; 
        // On the first visit in a session onlySelf defaults to true; after that the session value
        // overrides the form.
        if (req.getSession().getAttribute("onlySelf") == null) {
            req.getSession().setAttribute("onlySelf", true);
        }
        formPos.setOnlySelf(Boolean.parseBoolean(req.getSession().getAttribute("onlySelf").toString()));
        fillData(getUser(req), formPos,
                 req.getParameter(new ParamEncoder("pos").encodeParameterName("p")),
                 getUser(req).getClientId());
        return mapping.getInputForward();
    }

    @Override
    protected ActionForward loadHandler(ActionMapping mapping, ActionForm actionForm,
                                        HttpServletRequest req, HttpServletResponse res)
                                                 throws Exception {
        PosForm formPos = (PosForm) actionForm;
        Boolean onlySelf = formPos.getOnlySelf();
        // The form's choice is written to the session and then read back, so later loadPage calls
        // reuse it.
        req.getSession().setAttribute("onlySelf", onlySelf);
        formPos.setOnlySelf(Boolean.parseBoolean(req.getSession().getAttribute("onlySelf").toString()));
        fillData(getUser(req), formPos,
                 req.getParameter(new ParamEncoder("pos").encodeParameterName("p")),
                 getUser(req).getClientId());
        return mapping.getInputForward();
    }

    @Override
    protected void prepareData(ActionMapping mapping, ActionForm actionForm,
                               HttpServletRequest req, HttpServletResponse res) throws Exception {
        PosForm formPos = (PosForm) actionForm; 
		String numRows = req.getParameter("numRows");
        // A form with 0 rows per page gets 50; a numRows request parameter overrides either value
        // and must parse as an integer.
        if (formPos.getNumRows()==0)
            formPos.setNumRows(50);
        if (numRows!=null)
        	formPos.setNumRows(Integer.parseInt(numRows));
    }

    private void fillData(PWSUser user, PosForm formPos, String pageNum, String clientId)
                          throws RepositoryException {
        int rn = formPos.getNumRows();
        boolean filterAction = pageNum == null;
        if (pageNum == null) {
            pageNum = "1";
        }

        String filter = formPos.getFilter();

        if (filter == null) {
            filter = "";
        }

        filter = filter.toUpperCase();
        // The upper-cased filter is wrapped in percent signs on both sides, so "abc" becomes
        // "%ABC%".
        filter = String.format("%s%s%s", "%", filter, "%");
        
        // Pages are 1-based: page 3 with 50 rows gives firstRec 100.
        int firstRec = (Integer.parseInt(pageNum) - 1) * rn;

        List<PWSPoS> filteredList = user.getPoses();
        //если не нашли в сессии, или пришли сюда по клику на кнопке фильтра, получаем заново
        if (filteredList == null || filteredList.isEmpty() || filterAction) {
            // The fresh list is cached on the user so paging clicks reuse it without a new query.
            filteredList = PWSPoS.getFilteredPoses(clientId, filter, formPos.getOnlySelf());
            user.setPoses(filteredList);
        }
        // With 120 rows and 50 per page, page 3 gives subList(100, 120), and page 4 gives firstRec
        // 150, clamped to 120, and an empty subList(120, 120).
        int lastRec = firstRec + rn;
        // lastRec is clamped to the list size. firstRec is clamped too, so a page past the end
        // gives an empty page.
        if (lastRec >= filteredList.size()) {
            lastRec = filteredList.size();
        }
        if (firstRec > filteredList.size()) {
            firstRec = filteredList.size();
        }
        
        // subList returns a view backed by the cached list, not a copy.
        formPos.setPosesForPage(filteredList.subList(firstRec, lastRec));
    }
}

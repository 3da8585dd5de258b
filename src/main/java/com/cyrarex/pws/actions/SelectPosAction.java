/*
 * Shows one page of points of sale matching a text filter for the logged-in user. Results are
 * stored on the user and re-queried only when there is no displaytag page parameter for "pos" or
 * the stored list is missing or empty. The request attribute isFiltered records whether the Struts
 * transaction token is valid, and the page list is built only when there is a user and the token
 * is valid. Page bounds are computed from a fixed 20 rows and clamped to the list size.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.PWSPoS;
import com.cyrarex.pws.forms.PosForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;

public class SelectPosAction extends Action {

    private static Log log = LogFactory.getLog(PWSPoS.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        PWSUser user = getUser(request);
        // isTokenValid compares the transaction token saved in the session with the one submitted
        // in the request.
        if(isTokenValid(request)) {
            request.setAttribute("isFiltered", "1");
        } else {
            request.setAttribute("isFiltered", "0");
        }
                
        if (user != null & isTokenValid(request)) {
            PosForm formSelectPos = (PosForm) form;
            String filter = formSelectPos.getFilter();
            // prepare records to display data on page  
            int rn = 20;
            String pageNum = request.getParameter(new ParamEncoder("pos").encodeParameterName("p"));
            // No page parameter means a new filter submission, which also starts at page 1.
            boolean filterAction = (pageNum == null);    
            if(pageNum==null) {
                pageNum = "1";
            }
            // Example: page 3 with 20 rows starts at record 40. A page past the end shows the last
            // page instead.
            int page;
            try {
                page = Math.max(1, Integer.parseInt(pageNum));
            } catch (NumberFormatException e) {
                page = 1;
            }
            int firstRec = (page-1) * rn;
            int lastRec = firstRec + rn;
                             
            List<PWSPoS> filteredList = user.getFilterPoses();
            
            // The filter is upper-cased and wrapped in % for a contains match; for example, "abc"
            // becomes "%ABC%". getFilter must not be null.
            filter =  filter.toUpperCase();
            filter = String.format("%s%s%s","%",filter,"%");
            if (filteredList == null || filteredList.isEmpty() || filterAction) {
                filteredList = PWSPoS.getFilteredPoses(user.getClientId(), filter, false);
                user.setFilterPoses(filteredList);
            }
            
            // add fields fill data           
            if (lastRec >= filteredList.size()) {
                lastRec = filteredList.size();
            }
            // With 45 entries and page 5, firstRec 80 is past the end, so lastRec becomes 45 and
            // firstRec (44 / 20) * 20 = 40. With an empty list, (−1 / 20) truncates to 0, giving
            // an empty 0 to 0 page.
            if (firstRec >= filteredList.size()) {
                lastRec = filteredList.size();
                firstRec = ((lastRec - 1) / rn) * rn;
            }
            formSelectPos.setPosesForPage(filteredList.subList(firstRec, lastRec));
        }
        return mapping.getInputForward();
    }
    
    public PWSUser getUser(HttpServletRequest req) {

        return (PWSUser) req.getUserPrincipal();
    }
    
}

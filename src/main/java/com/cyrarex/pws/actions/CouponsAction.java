/*
 * Shows the logged-in user's coupons filtered by the state checkboxes in CouponsForm. The page
 * size comes from the numRows parameter (default "50") and goes into a request attribute. Each
 * true flag adds a state name to a set, which is passed with the user id to a CouponService cached
 * in the session. The resulting list is stored as the "coupons" request attribute and the input
 * page is shown. Exceptions inside the try are logged and rethrown.
 */
package com.cyrarex.pws.actions;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.coupon.Coupon;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.forms.CouponsForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.struts.BaseAction;

import java.net.URI;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CouponsAction extends BaseAction {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        PWSUser user = getUser(request);
        // This check sits outside the try, so a missing user is thrown without the error log
        // below.
        if (user == null) throw new InsuffientRightsException();
        try {
            checkAuthentication(request);
            String numRows = request.getParameter("numRows");
            if (numRows == null)
                numRows = "50";
            request.setAttribute("numRows", numRows);

            CouponsForm couponsForm = (CouponsForm) form;

            String referer = request.getHeader("referer");
            // Only the path of the referer is used. A missing referer gives "", which does not
            // contain "coupons.do", so In Work is switched on; a resubmit from coupons.do keeps
            // the user's selection.
            String refererURI = referer == null ? "" : (new URI(referer)).getPath();
            log.info("refererURI = " + refererURI);
            // Coming from another page: show in-work coupons by default
            if (!refererURI.contains("coupons.do")) {
                couponsForm.setInWork(true);
            }


            // Null flags become false so the unboxing in the conditions below cannot throw
            // NullPointerException.
            if (couponsForm.getInWork() == null) couponsForm.setInWork(false);
            if (couponsForm.getLocked() == null) couponsForm.setLocked(false);
            if (couponsForm.getUsed() == null) couponsForm.setUsed(false);
            if (couponsForm.getExpired() == null) couponsForm.setExpired(false);

            HashSet filterStates = new HashSet();

            if (couponsForm.getInWork()) filterStates.add("InWork");
            if (couponsForm.getLocked()) filterStates.add("Locked");
            if (couponsForm.getUsed()) filterStates.add("Used");
            if (couponsForm.getExpired()) filterStates.add("Expired");

            // One service per session, created with the first user seen and reused on later
            // requests.
            CouponService couponService = (CouponService) request.getSession().getAttribute("couponService");
            if (couponService == null) {
                couponService = new CouponService(user);
                request.getSession().setAttribute("couponService", couponService);
            }
            List<Coupon> coupons = null;

            // With no state selected, no query runs and the "coupons" attribute is set to null.
            if (!filterStates.isEmpty()) {
                coupons = couponService.findCouponsByState(filterStates, user.getId());
            }


            request.setAttribute("coupons", coupons);


            return mapping.getInputForward();
        } catch (Exception e) {
            log.error("action error " + e.getMessage());
            throw e;
        }
    }
}

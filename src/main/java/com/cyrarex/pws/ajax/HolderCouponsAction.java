/*
 * Looks up coupon holders by a name substring or by id and writes the result as JSON. At least one
 * of the substrName or id parameters is required; when both are missing the reply is status 400.
 * The CouponService comes from the shared "couponService" session attribute. Any exception is
 * logged and answered with status 500.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.coupon.CouponService;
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

public class HolderCouponsAction extends BaseAction {

    private static Log log = LogFactory.getLog(HolderCouponsAction.class);
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PWSUser user = getUser(request);
        // A null user throws before the try, so this case escapes the 500 handling below.
        if (user == null) {
            throw new InsuffientRightsException();
        }
        try {
            checkAuthentication(request);

            CouponService couponService = (CouponService) request.getSession().getAttribute("couponService");
            if (couponService == null) {
                couponService = new CouponService(user);
                request.getSession().setAttribute("couponService", couponService);
            }
            // With neither parameter present there is nothing to search, so the reply is 400 with
            // no body.
            if (request.getParameter("substrName") == null && request.getParameter("id") == null ) {
                response.sendError(400);
                return null;
            }
            Object holderCoupons = null;
            if (request.getParameter("substrName") != null) {
                String substrName = request.getParameter("substrName");
                holderCoupons = couponService.findHolderCouponsByName(substrName);
            }
            // When both parameters are sent, the id lookup runs second and its result replaces the
            // name search result.
            if (request.getParameter("id") != null ) {
                String id = request.getParameter("id");
                // A non-numeric id throws NumberFormatException, which the catch below turns into
                // 500.
                holderCoupons = couponService.findHolderCouponsById(Integer.valueOf(id));
            }
            ObjectMapper jsonMapper = new ObjectMapper();
            response.setContentType("application/json;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            PrintWriter out = response.getWriter();
            // Whatever the lookup returned is serialized as it is; a null result is written as the
            // JSON literal null.
            jsonMapper.writeValue(out, holderCoupons);
            out.flush();

        } catch (Exception e) {
            log.error("action error " + e.getMessage());
            response.sendError(500);
        }
        return null;
    }
}

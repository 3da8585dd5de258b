/*
 * Sends coupons again, either one coupon or a whole group, and answers with a JSON object whose
 * single key, result, holds "ok". It depends on session state. The CouponService is reused from,
 * or created under, the "couponService" attribute. The SecurityCode must already be stored under
 * "securityCode", which SecurityNumberAction does when it reserves a code number, so that call has
 * to come first. Any failure ends in a bare HTTP 500 with no JSON body.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.blogic.coupon.SecurityCode;
import com.cyrarex.pws.forms.ResendsCouponForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.dbms.RepositoryException;
import com.utils.common5.struts.BaseAction;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResendsCouponAction extends BaseAction {

    private static Log log = LogFactory.getLog(ResendsCouponAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A missing user throws before the try block, so this case is not turned into a 500 by the
        // handlers below.
        PWSUser user = getUser(request);
        if (user == null) {
            throw new InsuffientRightsException();
        }

        ResendsCouponForm formResends = (ResendsCouponForm) form;
        try {
            checkAuthentication(request);

            log.info(formResends.getCouponId());

            // SecurityNumberAction uses the same attribute name, so both actions work on one
            // service instance per session.
            CouponService couponService = (CouponService) request.getSession().getAttribute("couponService");
            if (couponService == null) {
                couponService = new CouponService(user);
                request.getSession().setAttribute("couponService", couponService);
            }

            String result = "";

            try {
                // If no code was reserved in this session, the attribute is null, the next call
                // throws, and the outer handler answers 500.
                SecurityCode securityCode = (SecurityCode) request.getSession().getAttribute("securityCode");
                log.info("securityCode received");

                securityCode.setCode(formResends.getSecurityCode());

                // A coupon id takes precedence; the group id is used only when the coupon id is
                // null.
                if(formResends.getCouponId()!=null) {
                    couponService.resendsCoupon(formResends.getCouponId(), securityCode);
                } else {
                    couponService.resendsGroupCoupons(formResends.getGroupId(), securityCode);
                }

                result = "ok";
                // Reached only after the resend returned normally, so the form is cleared only on
                // success.
                formResends.reset(mapping, request);
            } catch (RepositoryException e) {

                log.error(e.getMessage());
                response.sendError(500);
                return null;
            }

            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("result", result);

            ObjectMapper jsonMapper = new ObjectMapper();
            response.setContentType("application/json;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");

            PrintWriter out = response.getWriter();
            jsonMapper.writeValue(out, resultMap);

            out.flush();
            return null;
        } catch (Exception e) {
            log.error("action error " + e.getMessage());
            response.sendError(500);
            return null;
        }

    }
}

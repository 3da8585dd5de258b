/*
 * Returns the coupons of one coupon group as a JSON array. The groupId parameter and the user's id
 * are passed to the session's CouponService. Without a groupId nothing is written and null is
 * returned.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.coupon.Coupon;
import com.cyrarex.pws.blogic.coupon.CouponService;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CouponsByGroupAction extends TemplateAction{

    private static Log log = LogFactory.getLog(CouponsByGroupAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        if(req.getParameter("groupId")==null){
            return null;
        }
        String groupCouponsId = req.getParameter("groupId");
        PWSUser user = getUser(req);
        // The user's id goes to findByGroupCoupons together with the group id. A null user would
        // throw here, since getUser's result is not checked.
        String loginId = user.getId();
        // The same "couponService" session attribute is used here as in the other coupon actions,
        // and the service is created on first use.
        CouponService couponService = (CouponService) req.getSession().getAttribute("couponService");
        if(couponService==null){
            couponService = new CouponService(user);
            req.getSession().setAttribute("couponService",couponService);
        }
        log.info("groupCouponsId ="+groupCouponsId);
            List<Coupon> couponList = couponService.findByGroupCoupons(groupCouponsId, loginId);

        ObjectMapper jsonMapper = new ObjectMapper();

        res.setContentType("application/json;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");
        PrintWriter out = res.getWriter();
        // The list is serialized as a JSON array, one element per Coupon, in the order the service
        // returned them.
        jsonMapper.writeValue(out, couponList);
        out.flush();

        return null;
    }
}

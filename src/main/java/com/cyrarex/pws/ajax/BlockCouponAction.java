/*
 * Blocks either one coupon or a whole group of coupons, then replies with a JSON map holding a
 * single "result" key. The value is "ok" on success, and "recall" when the service throws
 * NoDataFoundException. A RepositoryException or any other failure sends status 500 with no JSON
 * body. The CouponService is shared through the "couponService" session attribute.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.NoDataFoundException;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.forms.BlockCouponForm;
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

public class BlockCouponAction extends BaseAction {

    private static Log log = LogFactory.getLog(BlockCouponAction.class);
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PWSUser user = getUser(request);
        // A null user throws before the try, so this case is not converted into a 500 like the
        // others.
        if (user == null) {
            throw new InsuffientRightsException();
        }
        BlockCouponForm formBlock = (BlockCouponForm) form;
        try {
            checkAuthentication(request);
            log.info(formBlock.getCouponId());
            CouponService couponService = (CouponService) request.getSession().getAttribute("couponService");
            if (couponService == null) {
                couponService = new CouponService(user);
                request.getSession().setAttribute("couponService", couponService);
            }
            String result = "";
            try {
                 // A coupon id takes priority. The group id is used only when no coupon id was
                 // posted, and it is not checked for null here.
                 if ( formBlock.getCouponId() != null) {
                     log.info("block coupon");
                     couponService.blockCoupon(formBlock.getCouponId());
                 } else {
                     log.info("block group coupons");
                     couponService.blockGroupCoupons(formBlock.getGroupId());
                 }
                result = "ok";
            } catch (RepositoryException e) {
                log.error(e.getMessage());
                response.sendError(500);
                // Returning right after sendError stops the JSON body from being written to a
                // response that has already been committed.
                return null;
            } catch (NoDataFoundException e) {
                // NoDataFoundException is not treated as a failure: the client still receives
                // status 200 with result "recall".
                result = "recall";
            }
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("result", result);
            ObjectMapper jsonMapper = new ObjectMapper();
            response.setContentType("application/json;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            PrintWriter out = response.getWriter();
            jsonMapper.writeValue(out, resultMap);
            out.flush();

        } catch (Exception e) {
            response.sendError(500);
        }
        return null;
    }
}

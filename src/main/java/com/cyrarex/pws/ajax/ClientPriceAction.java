/*
 * Returns the client-specific price of one product as JSON of the form {"clientPrice": text},
 * formatted with the user's price pattern. The product is loaded by id through the session's
 * CouponService, and the service then computes the price for that product. Without a productId
 * parameter nothing is written and null is returned.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.blogic.coupon.Product;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClientPriceAction extends TemplateAction {

    private static Log log = LogFactory.getLog(ClientPriceAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Returning null with no output leaves the client with an empty response.
        if (req.getParameter("productId") == null)
            return null;

        String productIdStr = req.getParameter("productId");

        PWSUser user = getUser(req);
        // The same "couponService" session attribute is used here as in the other coupon actions,
        // so one service instance serves the whole session.
        CouponService couponService = (CouponService) req.getSession().getAttribute("couponService");
        if (couponService == null) {
            couponService = new CouponService(user);
            req.getSession().setAttribute("couponService", couponService);
        }
        user.getClientId();

        Map<String, String> resultMap = new HashMap<String, String>();
        // parseInt throws NumberFormatException for a non-numeric id. Nothing here catches it, so
        // it reaches the TemplateAction caller.
        Product selectedProduct = couponService.findProductById(Integer.parseInt(productIdStr));
        BigDecimal clientPrice = couponService.getClientPrice(selectedProduct);
        // DecimalFormat applies the user's pattern with the default locale's symbols. For example,
        // pattern "0.00" and a price of 12.5 give "12.50", using the locale's decimal separator.
        String clentPriceFrm = new DecimalFormat(user.getPriceNumberPattern()).format(
                clientPrice
                );
        resultMap.put("clientPrice", clentPriceFrm);

        ObjectMapper jsonMapper = new ObjectMapper();

        res.setContentType("application/json;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");
        PrintWriter out = res.getWriter();
        jsonMapper.writeValue(out, resultMap);
        out.flush();


        return null;
    }
}

/*
 * Answers an AJAX request for a product's unit and, unless fixPrice is present, the unit of the
 * currency product, returned as a JSON map. The client's product list is loaded once through
 * CouponService and cached in the session under "productList". Later requests in the same session
 * reuse that cached list without reloading it. The selected product and the currency product are
 * both found in a single pass over the list.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.blogic.coupon.Product;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CouponNominalUnitAction extends TemplateAction {

    private static Log log = LogFactory.getLog(CouponNominalUnitAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (req.getParameter("productId") == null)
            return null;

        String productIdStr = req.getParameter("productId");
        // Only the presence of fixPrice matters: any value, even an empty one, counts as true.
        Boolean fixPrice = req.getParameter("fixPrice") != null;

        PWSUser user = getUser(req);
        CouponService couponService = (CouponService) req.getSession().getAttribute("couponService");
        if (couponService == null) {
            couponService = new CouponService(user);
            req.getSession().setAttribute("couponService", couponService);
        }

        Map<String, String> resultMap = new HashMap<String, String>();

        List<Product> productList = null;

        // Once cached, the list is never refreshed here, so product changes made later in the
        // session are not seen by this action.
        if (req.getSession().getAttribute("productList") == null) {
            productList = couponService.findProductByClientId();
            req.getSession().setAttribute("productList", productList);
        } else {
            productList = (List<Product>) req.getSession().getAttribute("productList");
        }

        Product selectedProduct = null;
        Product currency = null;

        // The loop stops once the selected product and a currency product have both been seen.
        for (Product product : productList) {
            // Because the loop breaks as soon as both products are set, the currency used is the
            // last one seen by then. For the list [currency A, product 5, currency B] with
            // productId 5, the loop stops at index 1 and uses A.
            if (product.isCurrency())
                currency = product;
            // productId is parsed on every iteration, and a non-numeric value throws
            // NumberFormatException on the first pass.
            if (product.getId() == Integer.parseInt(productIdStr))
                selectedProduct = product;
            if (selectedProduct != null && currency != null)
                break;
        }

        // If no product matches, or the list holds no currency product, the lookup below throws
        // NullPointerException.
        resultMap.put("unitType", selectedProduct.getUnit());
        // With fixPrice present, the currency unit is not read, so a missing currency product only
        // matters when fixPrice is absent.
        if (!fixPrice)
            resultMap.put("currencyType", currency.getUnit());
        ObjectMapper jsonMapper = new ObjectMapper();

        res.setContentType("application/json;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");
        PrintWriter out = res.getWriter();
        jsonMapper.writeValue(out, resultMap);
        out.flush();


        return null;
    }
}

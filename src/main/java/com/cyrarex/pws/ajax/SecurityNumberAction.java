/*
 * Runs a set of checks on whether the client may create coupons and, if all pass, reserves a
 * one-time security code number and returns it as JSON under securityNumber. The CouponService and
 * the client's product list are cached in the session. The reserved SecurityCode is stored under
 * "securityCode" so that ResendsCouponAction can later set the user's typed code on it. Any failed
 * check stops the request with HTTP 400 before a code is reserved.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.actions.TemplateAction;
import com.cyrarex.pws.blogic.ClientError;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.blogic.coupon.Product;
import com.cyrarex.pws.blogic.coupon.SecurityCode;

import java.io.PrintWriter;
import java.util.ArrayList;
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

public class SecurityNumberAction extends TemplateAction {

    private static Log log = LogFactory.getLog(SecurityNumberAction.class);

    @Override
    protected ActionForward loadPage(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse res) throws Exception {

        PWSUser user = getUser(req);

        // ResendsCouponAction uses the same session attribute, so a service created here is reused
        // there.
        CouponService couponService = (CouponService) req.getSession().getAttribute("couponService");
        if (couponService == null) {
            couponService = new CouponService(user);
            req.getSession().setAttribute("couponService", couponService);
        }

        List<Product> productList = null;
        if (req.getSession().getAttribute("productList") == null) {
            // The list is loaded once per session and reused afterwards, so a change in the
            // client's products is not seen until a new session.
            productList = couponService.findProductByClientId();
            req.getSession().setAttribute("productList", productList);
        } else {
            productList = (List<Product>) req.getSession().getAttribute("productList");
        }
        // Each check below appends to this list rather than returning, so one response can report
        // several failures at once, all under the key CREATE_COUPONS_ERR.
        List<ClientError> errors = new ArrayList<>();

        // Both properties are compared with equals on the returned value; a missing property
        // counts as "0" and adds an error.
        if ((user.findClientProperty("VC_CAN_CREATE_FP") == null || user.findClientProperty("VC_CAN_CREATE_FP").equals("0"))
                && (user.findClientProperty("VC_CAN_CREATE_PSOP") == null || user.findClientProperty("VC_CAN_CREATE_PSOP").equals("0"))) {
            // Added only when both flags are missing or "0"; for example, VC_CAN_CREATE_FP set to
            // "1" with VC_CAN_CREATE_PSOP missing passes.
            errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Нет разрешенных типов талонов")));
        }

        // Если разрешенных продуктов меньше двух, то пользователю недоступна эта страница - выдадим ошибку
        if (productList.size() == 1 || productList.size() == 0) {
            // A list with a single product fails just as an empty one does.
            errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Нет разрешенных продуктов для создания талонов")));
        }

        // Если продукт не валютный, то пользователю недоступна эта страница - выдадим ошибку
        if (!productList.isEmpty() && !productList.get(0).isCurrency()) {
            // Only the first product is checked; for an empty list this error is skipped, since
            // the size check above has already reported it.
            errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Нет валютного счета")));
        }

        // Если PIN3 заблокирован, то пользователю недоступна эта страница - выдадим ошибку
        if (!"0".equals(user.findClientProperty("VC_PIN_STATE"))) {
            // The literal is the receiver of equals, so a missing VC_PIN_STATE also adds this
            // error.
            errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("PIN3 заблокирован")));
        }

        // Проверка наличия таблиц
        if (user.findClientProperty("VC_CODE_TABLE_NUM") == null) {
            // Without a table number only this table error is added; the expiry check and the
            // free-code check run only when a table exists.
            errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Нет таблицы одноразовых кодов. Закажите новую таблицу кодов.")));
        } else {
            // Проверка срока действия таблицы одноразовых кодов
            if (!ValidationUtils.validateExpirationDate(user.findClientProperty("VC_CODE_EXP_DATE"))) {
                errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Срок действия таблицы одноразовых кодов истек. Закажите новую таблицу кодов.")));
            }

            // Проверка количества активных кодов
            if (!couponService.checkFreeSecurityCodeNumber(user.getClientId())) {
                errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Одноразовые коды закончились. Закажите новую таблицу кодов.")));
            }
        }

        // Проверка срока действия PIN3
        if (!ValidationUtils.validateExpirationDate(user.findClientProperty("VC_PIN_EXP_DATE"))) {
            // The raw property value is passed on as is, even when the property is missing.
            errors.add(new ClientError("CREATE_COUPONS_ERR", user.getTransText("Срок действия PIN3 истек.")));
        }

        // Произошли ошибки проверок - запишем их в ответ
        if (errors.size() > 0) {
            // Only the first error is logged, while the response carries the whole list, and no
            // security code is reserved.
            log.error(errors.get(0).toString());
            ClientError.writeErrorToResponce(res, HttpServletResponse.SC_BAD_REQUEST, errors);
            return null;
        }

        Map<String, Integer> resultMap = new HashMap<>();

        SecurityCode newSecurityCode = couponService.reserveSecurityCodeNumber(Integer.valueOf(user.getClientId()));
        // ResendsCouponAction reads this attribute and sets the user's typed code on it; a later
        // call here replaces the stored object.
        req.getSession().setAttribute("securityCode", newSecurityCode);
        resultMap.put("securityNumber", newSecurityCode.getNumberCode());

        ObjectMapper jsonMapper = new ObjectMapper();
        res.setContentType("application/json;charset=UTF-8");
        res.setCharacterEncoding("UTF-8");

        PrintWriter out = res.getWriter();
        jsonMapper.writeValue(out, resultMap);

        out.flush();

        return null;
    }
}

/*
 * Creates or updates a coupon holder (name, phone, email) from an AJAX post and answers with the
 * saved holder as JSON, or with validation errors. The CouponService is kept in the session under
 * "couponService", created on first use from the user, and the other coupon actions reuse the same
 * attribute. All field checks run before anything is loaded or saved, and any failure returns
 * status 400 with the full list of errors. After a successful save the holder object is serialized
 * back to the client.
 */
package com.cyrarex.pws.ajax;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.blogic.ClientError;
import com.cyrarex.pws.blogic.ValidationUtils;
import com.cyrarex.pws.blogic.coupon.CouponService;
import com.cyrarex.pws.blogic.coupon.HolderCoupons;
import com.cyrarex.pws.forms.AddHolderForm;
import com.utils.common5.auth.InsuffientRightsException;
import com.utils.common5.dbms.RepositoryException;
import com.utils.common5.struts.BaseAction;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddHolderAction extends BaseAction {

    private static Log log = LogFactory.getLog(AddHolderAction.class);
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        PWSUser user = getUser(request);
        AddHolderForm holderForm = (AddHolderForm) form;
        // The missing-user check sits outside the try, so InsuffientRightsException propagates to
        // Struts instead of being turned into a 500.
        if (user == null) {
            throw new InsuffientRightsException();
        }
        try {
            checkAuthentication(request);

            // The service is created once per session and then reused, so every request in that
            // session works with the same CouponService instance and user.
            CouponService couponService = (CouponService) request.getSession().getAttribute("couponService");
            if (couponService == null) {
                couponService = new CouponService(user);
                request.getSession().setAttribute("couponService", couponService);
            }
            // Errors accumulate rather than stopping at the first one. An empty name fails only
            // the minimum-length check, and a 501-character name fails only the 500 limit.
            List<ClientError> errors = new ArrayList<ClientError>();
            if (!ValidationUtils.validateMinLength(holderForm.getName(),1 )) {
                errors.add(new ClientError("CLIENT_ERR",
                        user.getTransText("Не задано имя получателя"),
                        "name"));
            }
            if (!ValidationUtils.validateMaxLength(holderForm.getName(), 500)) {
                errors.add(new ClientError("CLIENT_ERR",
                        user.getTransText("Поле имя получателя не больше 500 символов"),
                        "name"));
            }
            // Phone is optional: an empty string skips the format check. A null phone throws here
            // and ends in the outer catch as a 500.
            if (holderForm.getPhone().length() > 0 && !ValidationUtils.validatePhone(holderForm.getPhone())) {
                errors.add(new ClientError("CLIENT_ERR",
                        user.getTransText("Неправильный формат телефона. Введите телефон в формате: +7XXXXXXXXXX, +380XXXXXXXXX, +995XXXXXXXXX, +994XXXXXXXXX. Например: +73332224444, +380333444777, +995111222333, +994501112233"),
                        "phone"));
            }
            // Only the first error is logged, but all of them are sent with status 400. Returning
            // null means Struts forwards nowhere, because the response is already written.
            if (errors.size() > 0) {
                log.error(errors.get(0).toString());
                ClientError.writeErrorToResponce(response, 400, errors);
                return null;
            }
            HolderCoupons holderCoupons = null;
            try {
                // An id of "-1" means a new holder. The object keeps id -1 and takes its login id
                // from the user; any other id loads the existing holder by id.
                if(holderForm.getId().equals("-1")) {
                    holderCoupons = new HolderCoupons();
                    holderCoupons.setId(Integer.valueOf(holderForm.getId()));
                    holderCoupons.setLoginId(Integer.valueOf(user.getId()));
                    holderCoupons.setName(holderForm.getName());
                    holderCoupons.setPhone(holderForm.getPhone());
                    holderCoupons.setEmail(holderForm.getEmail());
                } else {
                    // A non-numeric id makes Integer.valueOf throw NumberFormatException, which
                    // the outer catch answers with 500.
                    holderCoupons = couponService.findHolderCouponsById(Integer.valueOf(holderForm.getId()));
                    // When no holder is found for the id, no fields are copied and holderCoupons
                    // stays null.
                    if(holderCoupons!=null) {
                        holderCoupons.setName(holderForm.getName());
                        holderCoupons.setPhone(holderForm.getPhone());
                        holderCoupons.setEmail(holderForm.getEmail());
                    }
                }
                // The holder is written back exactly as it stands after saveHolderCoupons,
                // including any changes the save made to it.
                couponService.saveHolderCoupons(holderCoupons);
                log.info(holderCoupons);
                ObjectMapper jsonMapper = new ObjectMapper();
                response.setContentType("application/json;charset=UTF-8");
                response.setCharacterEncoding("UTF-8");
                PrintWriter out = response.getWriter();
                jsonMapper.writeValue(out, holderCoupons);
                out.flush();
            } catch (RepositoryException e) {
                log.error(e.getMessage());
                response.sendError(500);
            }
        } catch (Exception e) {
            log.error("action error " + e.getMessage());
            response.sendError(500);
        }
        return null;
    }
}

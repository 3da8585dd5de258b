package com.cyrarex.pws.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Coupon or coupon group to send again, with the security code the user typed; a coupon id, when
 * sent, wins over the group id.
 */
public class ResendsCouponForm extends ActionForm {

    private String couponId;
    private String groupId;
    private String securityCode;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /**
     * Clears the form after a successful resend.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before filling the form from each request, so a value the new request
        // omits comes back null instead of the previous one.
        couponId = null;
        groupId = null;
        securityCode = null;
    }
}

package com.cyrarex.pws.forms;

import org.apache.struts.action.ActionForm;

/**
 * Coupon or coupon group to block; a coupon id, when sent, wins over the group id.
 */
public class BlockCouponForm extends ActionForm {

    /**
     * Both ids arrive as posted text; nothing here parses or checks them.
     */
    private String couponId;
    private String groupId;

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
}

/*
 * Plain data holder for a coupon recipient. The integer id comes from DomainObjectKeyInt, and the
 * other fields are set without checks, so null or empty values are stored as given.
 */
package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.mappers.DomainObjectKeyInt;

/**
 * Recipient of virtual coupons, kept per login. An id of -1 marks a holder not yet stored.
 */
@SuppressWarnings("serial")
public class HolderCoupons extends DomainObjectKeyInt {

    /**
     * Links the holder to a login. It is an Integer, so it stays null until setLoginId is called.
     */
    private Integer loginId;
    private String name;
    private String phone;
    private String email;

    public Integer getLoginId() {
        return loginId;
    }

    public void setLoginId(Integer loginId) {
        this.loginId = loginId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Prints the inherited id, so a holder whose id was never set shows "id=null".
        return "HolderCoupons{" +
                "id=" + getId() +
                ", loginId=" + loginId +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}

/*
 * Struts form bean that Struts fills by setter name from request parameters. All four values are
 * kept as raw strings without validation, so the id is text here even though HolderCoupons keeps
 * an Integer id.
 */
package com.cyrarex.pws.forms;

import org.apache.struts.action.ActionForm;

/**
 * Coupon holder posted from the page; id "-1" means a new holder.
 */
public class AddHolderForm extends ActionForm {

    private String id;
    private String name;
    private String phone;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}

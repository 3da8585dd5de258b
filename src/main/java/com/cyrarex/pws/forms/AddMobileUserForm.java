package com.cyrarex.pws.forms;

import org.apache.struts.action.ActionForm;

/**
 * New mobile login: the id is the card number, which also becomes the login name.
 */
public class AddMobileUserForm extends ActionForm {

    private String id;
    /**
     * Held as posted, in plain text; no length or content rule is applied in this form.
     */
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

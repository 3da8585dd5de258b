package com.cyrarex.pws.forms;

import org.apache.struts.action.ActionForm;

/**
 * Mobile login to delete; the id is the login name.
 */
public class DelMobileUserForm extends ActionForm {

    /**
     * The login name as posted; not trimmed or checked here.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

package com.cyrarex.pws.blogic;

import com.cyrarex.pws.mappers.DomainObjectKeyStr;

/**
 * One client setting: the id is the property name, e.g. VC_MAX_VALIDITY_DAYS.
 */
@SuppressWarnings("serial")
public class ClientProperty extends DomainObjectKeyStr {

    /**
     * The value is kept as text whatever the setting holds, e.g. a day count.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

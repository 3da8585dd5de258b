package com.cyrarex.pws.mappers;

import java.io.Serializable;

/**
 * Base of domain objects with a string primary key. The id stays null until it is set.
 */
public abstract class DomainObjectKeyStr implements Serializable {

    /**
     * Equality stays by reference; a matching id does not make objects equal.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

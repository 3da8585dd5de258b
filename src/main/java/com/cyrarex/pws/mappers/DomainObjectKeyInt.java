package com.cyrarex.pws.mappers;

import java.io.Serializable;

/**
 * Base of domain objects with an integer primary key. The id stays null until the object is
 * stored or loaded.
 */
public abstract class DomainObjectKeyInt implements Serializable {

    /**
     * No equals or hashCode, so objects with the same id are still unequal.
     */
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}

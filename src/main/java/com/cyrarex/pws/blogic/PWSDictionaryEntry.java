package com.cyrarex.pws.blogic;

import com.utils.common5.dbms.BLObject;

/**
 * One dictionary row (id, name, extra value) for drop-downs. Entries are equal when their ids
 * are equal, whatever the name or value.
 */
public class PWSDictionaryEntry extends BLObject {

    private String name;
    private String add_value;

    public PWSDictionaryEntry(String id, String name, String addValue) {
        super(id);
        this.name = name;
        this.add_value = addValue;
    }

    public String getName() {
        return name;
    }

    /**
     * The getter keeps the underscore, so the bean property is named add_value.
     */
    public String getAdd_value() {
        return add_value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PWSDictionaryEntry)) return false;
        String id = getId();
        String otherId = ((PWSDictionaryEntry) o).getId();
        // Two entries with null ids count as equal.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Built from the id alone to agree with equals; a set keeps one entry per id.
        return getId() == null ? 0 : getId().hashCode();
    }
}

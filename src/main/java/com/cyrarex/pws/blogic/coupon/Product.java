package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.mappers.DomainObjectKeyInt;

/**
 * Service a coupon is issued for; the id is the service id, and the currency product stands for
 * money rather than goods.
 */
@SuppressWarnings("serial")
public class Product extends DomainObjectKeyInt {

    private String name;
    private String unit;
    /**
     * A primitive, so a product counts as goods unless setCurrency(true) is called.
     */
    private boolean currency;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isCurrency() {
        return currency;
    }

    public void setCurrency(boolean currency) {
        this.currency = currency;
    }
}

/*
 * Holds one invoice line. The constructor fixes the name, unit, VAT rate and quantity, and price
 * and cost are filled in later through their setters, so those two stay null until set.
 */
package com.cyrarex.pws.blogic;

import java.math.BigDecimal;

/**
 * One invoice line. The getters are the fields of the invoice report's data source.
 */
public class InvoiceItem {

    private String serviceName;
    private String unit;
    private BigDecimal vatPercentage;
    /**
     * The quantity is a BigDecimal, so fractional amounts such as 2.5 units are kept exactly.
     */
    private BigDecimal count;
    private BigDecimal price;
    private BigDecimal cost;

    public InvoiceItem(String serviceName, String unit, BigDecimal vatPercentage, BigDecimal count) {
        this.serviceName = serviceName;
        this.unit = unit;
        this.vatPercentage = vatPercentage;
        this.count = count;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getVatPercentage() {
        return vatPercentage;
    }

    public BigDecimal getCount() {
        return count;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }
}

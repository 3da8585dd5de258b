/*
 * Holds one group of coupons issued together: face value and its unit, price, limit type, declared
 * amount, lifetime and expiration, holder contacts with delivery flags, the product and its
 * coupons. Equality and hash code use the id alone, and toString lists the fields for logging.
 */
package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.mappers.DomainObjectKeyStr;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"serial", "UnusedDeclaration"})
public class GroupCoupons extends DomainObjectKeyStr {

    private static Log log = LogFactory.getLog(RequestForCreation.class);

    // BigDecimal keeps the face value and price as exact decimals rather than binary floating
    // point.
    private BigDecimal nominal;

    private String unitNominal;

    private BigDecimal price;

    private int typeLimitId;

    private String productName;

    private int declaredAmount;

    private int lifeTime;

    // A java.sql.Date. Coupon.getStateName treats a coupon of this group as valid through the
    // whole of this day.
    private Date dateExpiration;

    private Date dateService;

    private String nameHolder;

    private String phoneHolder;

    private String emailHolder;

    // These are Boolean wrappers, so each flag is null until set rather than false, and callers
    // unboxing them must handle null.
    private Boolean sendToPhone;

    private Boolean sendToEmail;

    // The product object itself. productName is a separate field set on its own, so the two are
    // not kept in step here.
    private Product product;

    private List<Coupon> couponList;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupCoupons)) return false;
        GroupCoupons groupCoupons = (GroupCoupons) o;
        if (!getId().equals(groupCoupons.getId())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getUnitNominal() {
        return unitNominal;
    }

    public void setUnitNominal(String unitNominal) {
        this.unitNominal = unitNominal;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getDeclaredAmount() {
        return declaredAmount;
    }

    public void setDeclaredAmount(int declaredAmount) {
        this.declaredAmount = declaredAmount;
    }

    public BigDecimal getNominal() {
        return nominal;
    }

    public void setNominal(BigDecimal nominal) {
        this.nominal = nominal;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getTypeLimitId() {
        return typeLimitId;
    }

    public void setTypeLimitId(int typeLimitId) {
        this.typeLimitId = typeLimitId;
    }

    public Date getDateExpiration() {
        return dateExpiration;
    }

    public void setDateExpiration(Date dateExpiration) {
        this.dateExpiration = dateExpiration;
    }

    public Date getDateService() {
        return dateService;
    }

    public void setDateService(Date dateService) {
        this.dateService = dateService;
    }

    public String getNameHolder() {
        return nameHolder;
    }

    public void setNameHolder(String nameHolder) {
        this.nameHolder = nameHolder;
    }

    public String getPhoneHolder() {
        return phoneHolder;
    }

    public void setPhoneHolder(String phoneHolder) {
        this.phoneHolder = phoneHolder;
    }

    public String getEmailHolder() {
        return emailHolder;
    }

    public void setEmailHolder(String emailHolder) {
        this.emailHolder = emailHolder;
    }

    public Boolean getSendToPhone() {
        return sendToPhone;
    }

    public void setSendToPhone(Boolean sendToPhone) {
        this.sendToPhone = sendToPhone;
    }

    public Boolean getSendToEmail() {
        return sendToEmail;
    }

    public void setSendToEmail(Boolean sendToEmail) {
        this.sendToEmail = sendToEmail;
    }

    @Override
    public String toString() {
        return "GroupCoupons{" +
                "nominal=" + nominal +
                ", price=" + price +
                ", typeLimitId=" + typeLimitId +
                ", productName='" + productName + '\'' +
                ", declaredAmount=" + declaredAmount +
                ", lifeTime=" + lifeTime +
                ", dateExpiration=" + dateExpiration +
                ", dateService=" + dateService +
                ", nameHolder='" + nameHolder + '\'' +
                ", phoneHolder='" + phoneHolder + '\'' +
                ", emailHolder='" + emailHolder + '\'' +
                ", sendToPhone=" + sendToPhone +
                ", sendToEmail=" + sendToEmail +
                ", product=" + product +
                ", couponList=" + couponList +
                '}';
    }
}

/*
 * Holds one coupon issued to a user and turns its numeric state into a label translated through
 * that user. Most fields are plain values loaded from the store. For state 0 the label also
 * depends on the linked group's expiration date compared with the current time. Two coupons are
 * equal exactly when their ids are equal.
 */
package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.mappers.DomainObjectKeyStr;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"serial", "UnusedDeclaration"})
public class Coupon extends DomainObjectKeyStr {

    // Needed by getStateName to translate the label, and set only by the constructor.
    private PWSUser user;

    private String groupCouponsId;

    private GroupCoupons groupCoupons;

    // Numeric state code. getStateName maps 0, 1, 2, 3, 5 and 6 to labels; any other value, 4
    // included, gets the undefined label.
    private int stateId;

    private String publicNumber;

    private String cardNumber;

    private Date dateCreate;

    private Date dateService;

    private BigDecimal sumService;

    private BigDecimal price;

    private static Log log = LogFactory.getLog(Coupon.class);

    private Date dateOrder;

    public Coupon(PWSUser user) {
        this.user = user;
    }

    // Picks a fixed label for the state and passes it to user.getTransText, so the user must be
    // non-null. State 0 reads groupCoupons, which must therefore be set for such a coupon.
    public String getStateName() {
        String result = "";
        switch (stateId) {
            case 0:
                // the coupon stays valid through the whole expiration day
                Calendar expiration = Calendar.getInstance();
                expiration.setTime(groupCoupons.getDateExpiration());
                // Shifting one day ahead turns the expiration date into the first instant after
                // that day. With an expiration of the 10th at midnight the limit becomes the 11th
                // at midnight, so a check at 23:59 on the 10th still yields the in-work label and
                // one on the 11th yields the expired label.
                expiration.add(Calendar.DATE, 1);
                if (new Date().before(expiration.getTime()))
                    result = "В работе";
                else
                    result = "Просрочен";
                break;
            case 1:
                result = "Заблокирован";
                break;
            case 2:
                result = "Заблокирован по PIN";
                break;
            case 3:
                result = "Погашен";
                break;
            case 5:
                result = "PIN недействителен";
                break;
            case 6:
                result = "Отменен";
                break;
            default:
                result = "Не определено";
        }
        return user.getTransText(result);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coupon)) return false;
        Coupon coupon = (Coupon) o;
        if (!getId().equals(coupon.getId())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getGroupCouponsId() {
        return groupCouponsId;
    }

    public void setGroupCouponsId(String groupCouponsId) {
        this.groupCouponsId = groupCouponsId;
    }

    public GroupCoupons getGroupCoupons() {
        return groupCoupons;
    }

    public void setGroupCoupons(GroupCoupons groupCoupons) {
        this.groupCoupons = groupCoupons;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getPublicNumber() {
        return publicNumber;
    }

    public void setPublicNumber(String publicNumber) {
        this.publicNumber = publicNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(Date dateCreate) {
        this.dateCreate = dateCreate;
    }

    public Date getDateService() {
        return dateService;
    }

    public void setDateService(Date dateService) {
        this.dateService = dateService;
    }

    public BigDecimal getSumService() {
        return sumService;
    }

    public void setSumService(BigDecimal sumService) {
        this.sumService = sumService;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Date getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(Date dateOrder) {
        this.dateOrder = dateOrder;
    }
}

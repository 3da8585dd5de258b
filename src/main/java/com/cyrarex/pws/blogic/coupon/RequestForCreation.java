/*
 * Holds one request to create a coupon group inside an order, with its state, dates and cancel
 * cause. The constructor taking a group fills in the order, client and login ids and sets state 0.
 * The state label is translated through the user when one is present.
 */
package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.mappers.DomainObjectKeyInt;

import java.sql.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"serial", "UnusedDeclaration"})
public class RequestForCreation extends DomainObjectKeyInt {

    private static Log log = LogFactory.getLog(RequestForCreation.class);

    private PWSUser user;

    // Mapped by getStateName: 0, 1, 3 and 4 have labels, and any other value, 2 included, gets the
    // undefined label.
    private int stateId;

    private Integer clientWebId;

    private Integer loginId;

    private Integer orderId;

    private GroupCoupons groupCoupons;

    private Date dateCreate;

    private Date dateAnswer;

    private int cancelCause;

    // Only this constructor sets the user; requests built with the other constructor get an
    // untranslated label from getStateName.
    public RequestForCreation(PWSUser user) {
        this.user = user;
    }

    public RequestForCreation(GroupCoupons groupCoupons,
                              Integer clientWebId,
                              Integer loginId,
                              Integer orderId) {

        this.groupCoupons = groupCoupons;
        this.clientWebId = clientWebId;
        this.loginId = loginId;
        this.orderId = orderId;
        // State 0 gives the first label in getStateName, the one for a just-created request.
        this.stateId = 0;
    }

    // Maps the state to a fixed label before any translation. For example, state 3 yields the
    // accepted label and state 2 falls to the undefined one.
    public String getStateName() {
        String result = "";
        switch (stateId) {
            case 0:
                result = "Создана";
                break;
            case 1:
                result = "Формируется";
                break;
            case 3:
                result = "Принята";
                break;
            case 4:
                result = "Отклонена";
                break;
            default:
                result = "Не определено";
        }
        return user != null ? user.getTransText(result) : result;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getClientWebId() {
        return clientWebId;
    }

    public void setClientWebId(Integer clientWebId) {
        this.clientWebId = clientWebId;
    }

    public Integer getLoginId() {
        return loginId;
    }

    public void setLoginId(Integer loginId) {
        this.loginId = loginId;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(Date dateCreate) {
        this.dateCreate = dateCreate;
    }

    public Date getDateAnswer() {
        return dateAnswer;
    }

    public void setDateAnswer(Date dateAnswer) {
        this.dateAnswer = dateAnswer;
    }

    public int getCancelCause() {
        return cancelCause;
    }

    public void setCancelCause(int cancelCause) {
        this.cancelCause = cancelCause;
    }

    public GroupCoupons getGroupCoupons() {
        return groupCoupons;
    }

    public void setGroupCoupons(GroupCoupons groupCoupons) {
        this.groupCoupons = groupCoupons;
    }
}

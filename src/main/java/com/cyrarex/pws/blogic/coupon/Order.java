/*
 * Holds a login's order: the requests it contains, the client and login ids, whether it has been
 * ordered, and a security code. The request list starts empty so requests can be added to a new
 * order at once. CouponService keeps one instance cached and changes its list alongside the store.
 */
package com.cyrarex.pws.blogic.coupon;

import com.cyrarex.pws.mappers.DomainObjectKeyInt;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"UnusedDeclaration"})
public class Order extends DomainObjectKeyInt {

    private static Log log = LogFactory.getLog(RequestForCreation.class);

    // Starts as an empty ArrayList. setRequestForCreationList replaces it with the given list
    // itself, not a copy.
    private List<RequestForCreation> requestForCreationList = new ArrayList<RequestForCreation>();

    private Integer clientWebId;

    private Integer loginId;

    private Boolean isOrdered;

    private SecurityCode securityCode;

    @Override
    public String toString() {
        // Leaves out the security code and the id.
        return "Order{" +
                "requestForCreationList=" + requestForCreationList +
                ", clientWebId=" + clientWebId +
                ", loginId=" + loginId +
                ", isOrdered=" + isOrdered +
                '}';
    }

    public SecurityCode getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(SecurityCode securityCode) {
        this.securityCode = securityCode;
    }

    public void addRequest(RequestForCreation requestForCreation) {
        requestForCreationList.add(requestForCreation);
    }

    public void removeRequest(RequestForCreation requestForCreation) {
        // Removes the first element equal to the argument and does nothing if there is none.
        requestForCreationList.remove(requestForCreation);
    }

    public Boolean getOrdered() {
        return isOrdered;
    }

    public void setOrdered(Boolean ordered) {
        isOrdered = ordered;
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

    public List<RequestForCreation> getRequestForCreationList() {
        // Returns the live list, so changes made by callers alter this order.
        return requestForCreationList;
    }

    public void setRequestForCreationList(List<RequestForCreation> requestForCreationList) {
        this.requestForCreationList = requestForCreationList;
    }
}

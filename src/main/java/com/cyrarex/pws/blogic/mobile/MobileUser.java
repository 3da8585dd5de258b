/*
 * Carries a mobile login together with its card, the holder name and the client. The card number
 * is kept twice: once as the inherited id and once in its own field.
 */
package com.cyrarex.pws.blogic.mobile;

import com.cyrarex.pws.mappers.DomainObjectKeyStr;

/**
 * Mobile-app login bound to a card; the id is the card number. A null user name means the card
 * has no login.
 */
@SuppressWarnings("serial")
public class MobileUser extends DomainObjectKeyStr {

    private String userName;
    private String cardNumber;
    private String nameHolder;
    private String clientId;

    /**
     * Leaves every field, the id included, null until a setter is called.
     */
    public MobileUser() {
    }

    public MobileUser(String userName, String cardNumber, String nameHolder, String clientId) {
        // The id and cardNumber start out equal, but setCardNumber later changes only the field,
        // not the id, so the two can drift apart.
        setId(cardNumber);
        this.userName = userName;
        this.cardNumber = cardNumber;
        this.nameHolder = nameHolder;
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNameHolder() {
        return nameHolder;
    }

    public void setNameHolder(String nameHolder) {
        this.nameHolder = nameHolder;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}

package com.cyrarex.pws.blogic.notice;

import com.cyrarex.pws.mappers.DomainObjectKeyStr;

/**
 * Card holder with the phone that receives notices. Sent to and read from the page as JSON; a
 * null phone means none is set.
 */
@SuppressWarnings("serial")
public class NoticeHolder extends DomainObjectKeyStr {

    /**
     * The base id and cardNumber are separate fields; nothing here keeps them equal.
     */
    private String cardNumber;
    private String nameHolder;
    private String phoneNumber;
    private String clientId;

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

    /**
     * This getter and setter fix the JSON key phoneNumber; renaming them changes what the page
     * sends and reads.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}

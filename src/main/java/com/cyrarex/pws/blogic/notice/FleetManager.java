package com.cyrarex.pws.blogic.notice;

import com.cyrarex.pws.mappers.DomainObjectKeyInt;

/**
 * Client's fleet manager who receives notices. Sent to and read from the page as JSON; a null id
 * marks a manager not yet stored.
 */
@SuppressWarnings("serial")
public class FleetManager extends DomainObjectKeyInt {

    /**
     * The JSON keys follow the getter and setter names: id, clientId, nameManager, phoneNumber;
     * renaming one changes the key the page must use.
     */
    private String clientId;
    private String nameManager;
    private String phoneNumber;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getNameManager() {
        return nameManager;
    }

    public void setNameManager(String nameManager) {
        this.nameManager = nameManager;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "FleetManager{" +
                "id=" + getId() +
                ", clientId='" + clientId + '\'' +
                ", nameManager='" + nameManager + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}

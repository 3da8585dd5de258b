/*
 * Carries one notification type as shown to a client: its type id, its description, whether the
 * recipient has subscribed and whether the type is allowed for this client. It extends
 * DomainObjectKeyStr.
 */
package com.cyrarex.pws.blogic.notice;

import com.cyrarex.pws.mappers.DomainObjectKeyStr;

public class Notice extends DomainObjectKeyStr {
    private int typeNoticeId;
    private String description;
    /**
     * Both flags start as false until a setter is called.
     */
    private boolean isSubscribed;
    private boolean isEnabled;

    /**id типа оповещения*/
    public int getTypeNoticeId() {
        return typeNoticeId;
    }

    public void setTypeNoticeId(int noticeId) {
        this.typeNoticeId = noticeId;
    }

    /**Признак что получатель подписался*/
    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    /**Описание типа оповещения*/
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**Разрешен для данного клиента или нет*/
    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public String toString() {
        // isEnabled is left out, so two notices that differ only in that flag print the same.
        return "Notice{" +
                "typeNoticeId=" + typeNoticeId +
                ", description='" + description + '\'' +
                ", isSubscribed=" + isSubscribed +
                '}';
    }
}

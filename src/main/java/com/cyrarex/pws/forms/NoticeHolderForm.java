/*
 * Struts form carrying a list of notice holders together with a separate card count. Each is set
 * on its own, and nothing here keeps the count in step with the list.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.notice.NoticeHolder;

import java.util.List;

import org.apache.struts.action.ActionForm;

public class NoticeHolderForm extends ActionForm {

    /**
     * Defaults to 0 until setCountCards is called.
     */
    private int countCards;
    private List<NoticeHolder> noticeHolders;


    public int getCountCards() {
        return countCards;
    }

    public void setCountCards(int countCards) {
        this.countCards = countCards;
    }

    public List<NoticeHolder> getNoticeHolders() {
        return noticeHolders;
    }

    public void setNoticeHolders(List<NoticeHolder> noticeHolders) {
        this.noticeHolders = noticeHolders;
    }
}

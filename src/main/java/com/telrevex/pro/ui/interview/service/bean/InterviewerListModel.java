/*
 * Holds the invitee list for one notary file: its id and order number, the main notary and the
 * assistants list. InterviewServiceImpl fills the list, trims it and later reorders it in place.
 */
package com.telrevex.pro.ui.interview.service.bean;

import java.util.List;

public class InterviewerListModel {

    private String orderNo;
    private String notaryFileId;
    /**
     * Null when the file has no notary id or the notary is the logged-in user.
     */
    private InterviewerItemBean notary;
    private List<InterviewerItemBean> assistPeopleList;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNotaryFileId() {
        return notaryFileId;
    }

    public void setNotaryFileId(String notaryFileId) {
        this.notaryFileId = notaryFileId;
    }

    public InterviewerItemBean getNotary() {
        return notary;
    }

    public void setNotary(InterviewerItemBean notary) {
        this.notary = notary;
    }

    public List<InterviewerItemBean> getAssistPeopleList() {
        return assistPeopleList;
    }

    public void setAssistPeopleList(List<InterviewerItemBean> assistPeopleList) {
        this.assistPeopleList = assistPeopleList;
    }
}

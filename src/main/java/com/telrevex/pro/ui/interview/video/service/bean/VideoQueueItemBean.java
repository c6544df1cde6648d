/*
 * Represents one entry in a video call queue as parsed by Gson: the order numbers, creator, queue
 * position, call type, organization, the interviewer, the interviewees and the invited users. Two
 * checks decide what a given user may do. isAllowReject looks the user up in the invited list, and
 * isAllowHangup scans the interviewees for anyone else still connected.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoQueueItemBean {
	@SerializedName(value = "bizOrderNo")
	private String bizOrderNo;
	@SerializedName(value = "itemName")
	private String itemName;
	@SerializedName(value = "createTime")
	private String createTime;
	@SerializedName(value = "createUserName")
	private String createUserName;
	
	@SerializedName(value = "createUserId")
	private String createUserId;
	
	@SerializedName(value = "videoOrderNo")
	private String videoOrderNo;

	@SerializedName(value = "queueUp")
	private int queueUpNo; // 排队号码

	@SerializedName(value = "callType")
	private int callType;

	@SerializedName(value = "isInvited")
	private boolean isInvited; // 是否被邀请

	@SerializedName("orgId")
	private String orgId;

	@SerializedName("interviewerUser")
	private IntervieweeBean interviewerUser; // 访谈员 信息

	@SerializedName("intervieweeUsers")
	private List<IntervieweeBean> intervieweeUsers; // 被访谈人

	// 邀请列表
	@SerializedName("invitedUsers")
	private List<IntervieweeBean> invitedUsers;

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public int getQueueUpNo() {
		return queueUpNo;
	}

	public void setQueueUpNo(int queueUpNo) {
		this.queueUpNo = queueUpNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getVideoOrderNo() {
		return videoOrderNo;
	}

	public void setVideoOrderNo(String videoOrderNo) {
		this.videoOrderNo = videoOrderNo;
	}

	public String getBizOrderNo() {
		return bizOrderNo;
	}

	public void setBizOrderNo(String bizOrderNo) {
		this.bizOrderNo = bizOrderNo;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public IntervieweeBean getInterviewerUser() {
		return interviewerUser;
	}

	public void setInterviewerUser(IntervieweeBean interviewerUser) {
		this.interviewerUser = interviewerUser;
	}

	public List<IntervieweeBean> getIntervieweeUsers() {
		return intervieweeUsers;
	}

	public void setIntervieweeUsers(List<IntervieweeBean> intervieweeUsers) {
		this.intervieweeUsers = intervieweeUsers;
	}

	/**
	 * Returns the negation of inTheRoom for the first invited entry whose videoUserId matches.
	 * With a null or empty list, or with no match, it returns true. Example: invited user A with
	 * inTheRoom true gives false, while an unknown user gives true.
	 */
	public boolean isAllowReject(String userId) {
		if(invitedUsers!=null && !invitedUsers.isEmpty()) {
			for(IntervieweeBean bean: invitedUsers) {
				if(TextUtils.equals(bean.getVideoUserId(), userId)) {
					return !bean.isInTheRoom();
				}
			}
		}
		return true;
	}

	/**
	 * Skips every entry matching userId and returns false as soon as any other interviewee has
	 * conn true; otherwise it returns true, including for a null or empty list. Example: with
	 * interviewees A (conn false) and B (conn true), asking for A returns false because B is
	 * connected.
	 */
	public boolean isAllowHangup(String userId) {
		if(intervieweeUsers!=null && !intervieweeUsers.isEmpty()) {
			for(IntervieweeBean bean: intervieweeUsers) {
				if(TextUtils.equals(bean.getVideoUserId(), userId)) {
					// The caller's own connection state is ignored, so a user who is the only one
					// connected may still hang up.
					continue;
				}
				if(bean.isConn()) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isInvited() {
		return isInvited;
	}

	public void setInvited(boolean invited) {
		isInvited = invited;
	}

	public List<IntervieweeBean> getInvitedUsers() {
		return invitedUsers;
	}

	public void setInvitedUsers(List<IntervieweeBean> invitedUsers) {
		this.invitedUsers = invitedUsers;
	}
}

/*
 * Data holder for an interview appointment: a status code, start and end times as strings, subject
 * names, whether the current user started it, and the notary ID.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class InterviewBean implements Unproguard {

	public long id;
	/**
	 * 0：未发起面签，1：等待资料，2：补充资料，3：等待面签，4：已预约，5：签字确认申请，6：签字待审核，7：取消面签
	 */
	public int interviewStatus;
	/**
	 * 预约开始时间
	 */
	public String appointmentStartTime;
	/**
	 * 预约结束时间
	 */
	public String appointmentEndTime;


	public String subjectNames;

	/**
	 * 是否是我发起的面签
	 */
	public boolean initiate;
	/**
	 * 公证员id
	 */
	public String notaryId;
}

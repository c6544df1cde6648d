package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

/**
 * 服务统计bean
 * size
 * fybzj --分摊保证金
 * ywgdj --已完工工单
 * gzsczj --处罚保证金
 **/
public class HomeStatisticsBean implements Unproguard {
	/**
	 * Amounts are kept as strings.
	 */
	public String gzsslj; //工作室受理金
	public String fybzj; //分摊保证金
	public String ywgdj; //已完工工单
	public String gzsczj; //处罚保证金
	public int size;
}

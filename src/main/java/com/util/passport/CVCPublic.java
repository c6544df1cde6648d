/*
 * Holds one lazily created PassportDecoder and forwards each call to it, casting the untyped
 * intent and info arguments to Intent and ePassportInfo for decoding.
 */
package com.util.passport;

import android.content.Intent;

import com.readePassport.ePassportInfo;

public class CVCPublic {
	private static PassportDecoder cvcs = null;
	/**
	 * 返回错误信息
	 *
	 * @return 错误信息
	 */
	public static String getErrorInfo() {
		if(cvcs == null)
			cvcs = new PassportDecoder();
		return PassportDecoder.getErrorInfo();
	}

	/**
	 * 判断卡片读取成功或者nfc连接失败
	 *
	 * @return 读卡成功返回true，否则返回false
	 */
	public static boolean isPassCard(Object event, Object stream ) {
		if(cvcs == null)
			cvcs = new PassportDecoder();
		return PassportDecoder.isPassCard(event,stream);
	}

	public static int StartDecode(Object event, Object event_them, String strToken, String strEndTIme, String strEndIssleTime,
								  Object ePassportInfo,boolean randomRead) {
		if(cvcs == null)
			cvcs = new PassportDecoder();
		// Argument order changes here: event becomes the Intent and event_them the progress
		// callback object.
		return cvcs.startDecode(event_them, (Intent)event, strToken,strEndTIme,strEndIssleTime,(ePassportInfo)ePassportInfo ,randomRead);
	}
	
}

/*
 * Defines string result codes for NFC: NFC_SUCCESS becomes resultCode in success maps, and
 * NFC_READ_ERROR marks a read that threw.
 */
package com.telrevex.service.nfc;

public class NFCErrorCode {
    //返回成功 支持NFC并且打开成功，成功获取返回值
    public static final String NFC_SUCCESS = "000000";
    //不支持NFC
    public static final String UNABLE_SUPPORT_NFC_ERROR = "600100";
    //取消NFC操作
    public static final String USER_CANCEL_NFC_ERROR = "600101";
    //NFC 打开失败
    public static final String INIT_NFC_ERROR = "600106";
    //NFC 读取错误
    public static final String NFC_READ_ERROR = "600105";
}

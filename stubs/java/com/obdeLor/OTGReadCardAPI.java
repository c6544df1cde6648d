// Stand-in for the OTG ID-card reader SDK (obdeLor): in "nfc" mode the reader is the phone's NFC, so init needs an NFC adapter that is switched on; a read takes the card held to the phone and decodes its text block (the second-generation ID card's 256 bytes of UCS-2 fields, which the vendor's service decodes; here the card's NDEF record holds them, the photo bytes after them).
package com.obdeLor;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class OTGReadCardAPI {
    public static final int ERR_NOT_AVAILABLE = -10;
    public static final int ERR_NOT_INITIALISED = -11;
    public static final int ERR_NO_CARD = -12;
    public static final int ERR_BAD_CARD = -13;
    /** A card was read. */
    public static final int READ_OK = 90;

    /** Field lengths of the card's text block, in bytes: name, sex, nation, birthday, address, number, issuer, valid from, valid to, new address. */
    private static final int[] FIELDS = {30, 2, 4, 16, 70, 36, 30, 16, 16, 36};
    private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家"};

    private final Context context;
    private final ActiveCallBack callBack;
    private int deviceType;
    private boolean initialised;
    private int errorCode;
    private String errorInfo = "";
    private TwoCardInfo info;

    public OTGReadCardAPI(Context context, ActiveCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void setDeviceType(int type) {
        deviceType = type;
    }

    public boolean initReadCard(String mode, int port, String appKey, String appSecret, String userData) {
        NfcAdapter adapter = context == null ? null : NfcAdapter.getDefaultAdapter(context);
        initialised = "nfc".equals(mode) && adapter != null && adapter.isEnabled();
        errorCode = initialised ? 0 : ERR_NOT_AVAILABLE;
        errorInfo = initialised ? "" : adapter == null ? "设备不支持NFC" : "NFC未开启";
        return initialised;
    }

    public void uninitReadCard() {
        initialised = false;
    }

    /** 90 means a card was read (GetTwoCardInfo then holds it); else the error code. */
    public int NfcReadCard(Intent intent) {
        info = null;
        if (!initialised) {
            return fail(ERR_NOT_INITIALISED, "读卡器未初始化");
        }
        Tag tag = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        byte[] block = tag == null ? null : cardData(intent, tag);
        if (block == null) {
            return fail(ERR_NO_CARD, "未读取到身份证");
        }
        if (block.length < 256) {
            return fail(ERR_BAD_CARD, "身份证数据不完整");
        }
        progress(50, "读取身份证信息");
        String[] f = new String[FIELDS.length];
        int at = 0;
        for (int i = 0; i < FIELDS.length; i++) {
            f[i] = new String(block, at, FIELDS[i], StandardCharsets.UTF_16LE).trim();
            at += FIELDS[i];
        }
        TwoCardInfo card = new TwoCardInfo();
        card.szTwoIdName = f[0];
        card.nTwoIdSex = digits(f[1]);
        card.szTwoIdSex = card.nTwoIdSex == 1 ? "男" : card.nTwoIdSex == 2 ? "女" : "未知";
        card.nTwoIdNation = digits(f[2]);
        card.szTwoIdNation = card.nTwoIdNation >= 1 && card.nTwoIdNation <= NATIONS.length ? NATIONS[card.nTwoIdNation - 1] : f[2];
        card.szTwoIdBirthday = f[3];
        card.szTwoIdAddress = f[4];
        card.szTwoIdNo = f[5];
        card.szTwoIdSignedDepartment = f[6];
        card.szTwoIdValidityPeriodBegin = f[7];
        card.szTwoIdValidityPeriodEnd = f[8];
        card.szTwoIdNewAddress = f[9];
        card.arrTwoIdPhoto = Arrays.copyOfRange(block, 256, block.length);
        info = card;
        errorCode = 0;
        errorInfo = "";
        progress(100, "读卡完成");
        return READ_OK;
    }

    public TwoCardInfo GetTwoCardInfo() {
        return info;
    }

    public int GetErrorCode() {
        return errorCode;
    }

    public String GetErrorInfo() {
        return errorInfo;
    }

    /** The payload of the card's first NDEF record (from the dispatch, else the tag's cached message); null without one. */
    private static byte[] cardData(Intent intent, Tag tag) {
        NdefMessage message = null;
        Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (raw != null && raw.length > 0 && raw[0] instanceof NdefMessage) {
            message = (NdefMessage) raw[0];
        } else if (Ndef.get(tag) != null) {
            message = Ndef.get(tag).getCachedNdefMessage();
        }
        return message == null || message.getRecords().length == 0 ? null : message.getRecords()[0].getPayload();
    }

    private static int digits(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int fail(int code, String text) {
        errorCode = code;
        errorInfo = text;
        progress(0, text);
        return code;
    }

    /** Progress reaches the caller on the main thread, as the reader's screen shows it. */
    private void progress(int value, String remark) {
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.readProgress(value, remark));
        }
    }
}

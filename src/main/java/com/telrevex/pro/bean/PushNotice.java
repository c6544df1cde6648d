/*
 * Carries one push message: its code, text and times, plus the fields of a video interview
 * invitation and a stream id. The CODE_ constants are the values that code takes. The document
 * path stays private and is read only through getPath, which passes it to getPdfUrl to build an
 * online viewing address.
 */
package com.telrevex.pro.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import core.app.net.HttpClient;

public class PushNotice implements Unproguard {


    public static final int CODE_1 = 1;//企业通知

    public static final int CODE_2 = 2;//下线
    public static final int CODE_100 = 100;//公告


    public static final int CODE_3 = 3;//视频面签被邀请加入
    public static final int CODE_4 = 4;//视频面签被制定为管理员

    /**
     * 1 企业通知
     * <p>
     * 3视频面签被邀请加入
     * <p>
     * 4 视频面签被制定为管理员
     */
    public int code;
    public String msg;
    /**
     * Starts at the moment this object is constructed and is separate from pushTime, which carries
     * the server's send time.
     */
    public long time = System.currentTimeMillis();

    /**
     * 服务器发出推送的时间（毫秒），面签邀请据此判断是否过期
     */
    public long pushTime;

    /**
     * 视频面签邀请（code 3）：面签id、会议类型（1 按工单建房间）、文书路径及名称、订单号、产品号、线上订单id
     */
    public String appointmentInterviewId;
    public int meetingType;
    /**
     * Gson fills this field from either a "path" key or a "documentPath" key.
     */
    @SerializedName(value = "path", alternate = "documentPath")
    private String path;
    public String paperTitle;
    public String orderNo;
    public String productNo;
    public String olOrderId;

    /**
     * 直播推流中的消息所属的流
     */
    public String streamId;

    /**
     * 文书的在线查看地址
     */
    public String getPath() {
        return getPdfUrl(path);
    }

    /**
     * 文书路径转成在线查看地址（服务器的 pdf 查看页）；已是完整地址时原样返回，没有路径时为 null
     */
    public static String getPdfUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Example: "a b.pdf" becomes the base URL followed by
        // onlineSignature/show-pdf.htm?filePath=a%20b.pdf. Uri.encode also escapes '/', so a
        // nested path travels as a single query value. The path is appended straight after the
        // base URL with no separator added.
        return HttpClient.getBaseUrl() + "onlineSignature/show-pdf.htm?filePath=" + Uri.encode(path);
    }


}

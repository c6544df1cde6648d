package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

/**
 * Payload of a pushed notice; code picks which kind of notice it is, and the CODE_ constants list
 * the values handled.
 */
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
     * Set when the object is built, so a notice with no time of its own keeps its local receive
     * time.
     */
    public long time = System.currentTimeMillis();


}

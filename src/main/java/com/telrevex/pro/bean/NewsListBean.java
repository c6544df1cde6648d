/*
 * Announcement entry filled from server data; type and haveRead are int codes, explained beside
 * each field.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class NewsListBean implements Unproguard {
    public String id;
    public String title;
    public String content;
    public String publishDate; //公告日期
    public int type; //0换服务器换证书的公告
    public int haveRead; //是否已读: 0 未读， 1 已读
}

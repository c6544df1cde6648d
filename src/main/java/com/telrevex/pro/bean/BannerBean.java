package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

/**
 * 首页横幅：图片 id 与点击后打开的网页地址
 */
public class BannerBean implements Unproguard {

    /** 图片（文件 id 或完整地址），交给 ImageLoader 加载 */
    public String imageId;

    /** 点击跳转的网页地址，为空时不跳转 */
    public String actionUrl;
}

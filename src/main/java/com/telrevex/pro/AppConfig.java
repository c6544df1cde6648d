/*
 * Holds the four feature switches in one shared instance. init copies a preset into that instance,
 * and the getters read the fields from any thread.
 */
package com.telrevex.pro;

import android.content.Context;

/**
 * 应用级开关配置。App.getSettings() 返回当前实例，启动时（WelcomeActivity）用 DEFAULT 初始化。
 */
public class AppConfig {

    /**
     * 上报给服务器 / H5 的应用类型
     */
    public static final String APP_TYPE = "1";

    /**
     * 默认配置：扫一扫、首页统计、签名入口开启，允许切换机构
     */
    public static final AppConfig DEFAULT = new AppConfig(true, true, true, false);

    /**
     * Kept apart from DEFAULT, so init, which writes into this instance, never changes the preset
     * it copies from.
     */
    private static final AppConfig INSTANCE = new AppConfig(true, true, true, false);

    /**
     * Volatile so that a thread reading a getter sees the values from the last init without taking
     * the lock.
     */
    private volatile boolean scanEnabled;
    private volatile boolean statisticsEnabled;
    private volatile boolean signatureEnabled;
    private volatile boolean singleClientMode;

    private AppConfig(boolean scanEnabled, boolean statisticsEnabled, boolean signatureEnabled, boolean singleClientMode) {
        this.scanEnabled = scanEnabled;
        this.statisticsEnabled = statisticsEnabled;
        this.signatureEnabled = signatureEnabled;
        this.singleClientMode = singleClientMode;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 以给定的预设填充当前配置。可在后台线程调用，多次调用以最后一次为准。
     */
    public synchronized void init(Context context, AppConfig preset) {
        // A null preset falls back to DEFAULT, and copying from this instance onto itself is
        // skipped. Because the method is synchronized, two concurrent calls never mix fields from
        // different presets.
        AppConfig source = preset == null ? DEFAULT : preset;
        if (source != this) {
            scanEnabled = source.scanEnabled;
            statisticsEnabled = source.statisticsEnabled;
            signatureEnabled = source.signatureEnabled;
            singleClientMode = source.singleClientMode;
        }
    }

    /**
     * 首页是否显示扫一扫
     */
    public boolean isScanEnabled() {
        return scanEnabled;
    }

    /**
     * 首页是否显示统计数据
     */
    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    /**
     * “我的”页是否显示签名入口
     */
    public boolean isSignatureEnabled() {
        return signatureEnabled;
    }

    /**
     * 单机构模式：不允许切换机构
     */
    public boolean isSingleClientMode() {
        return singleClientMode;
    }
}

/*
 * Keeps one shared instance that decides whether statistics are shown, using the app configuration
 * switch and the current user's admin flag.
 */
package com.app.ui;

import com.telrevex.pro.App;
import com.telrevex.pro.AppConfig;

/**
 * 按当前用户角色判断可见的功能
 */
public final class AccessManager {

    private static final AccessManager INSTANCE = new AccessManager();

    private AccessManager() {
    }

    public static AccessManager getInstance() {
        return INSTANCE;
    }

    /**
     * 业务统计：开启了统计功能，且当前用户是管理员
     */
    public boolean canViewStatistics() {
        return AppConfig.getInstance().isStatisticsEnabled() && App.isAdmin();
    }
}

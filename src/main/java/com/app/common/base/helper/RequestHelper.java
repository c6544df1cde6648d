/*
 * Static pass-throughs a fragment calls from its activity-result and permission-result callbacks,
 * so evidence tool results and permission answers reach EvidToolHelper.
 */
package com.app.common.base.helper;

import androidx.fragment.app.Fragment;

import app.core.ui.base.tool.EvidToolHelper;

/**
 * 取证工具的结果与权限处理（同 {@link EvidToolHelper}）
 */
public final class RequestHelper {

    private RequestHelper() {
    }

    /**
     * 结果来自取证页面且成功时返回 true
     */
    public static boolean handleResult(int requestCode, int resultCode) {
        return EvidToolHelper.isToolResult(requestCode, resultCode);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        EvidToolHelper.onPermissionsResult(fragment, requestCode, permissions, grantResults);
    }
}

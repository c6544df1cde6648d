/*
 * check runs the callback at once when there is no real-name record or the record is verified.
 * Otherwise it shows a confirm dialog whose positive button opens the real-name web page for a
 * result.
 */
package com.app.auth.check;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.telrevex.pro.bean.UserRealName;
import com.telrevex.pro.ui.web.WebActivity;

import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;

/**
 * 取证类操作前的实名检查：已实名（或账号没有实名要求）直接放行；未实名时提示并打开实名认证页，
 * 认证页以 requestCode 返回，页面在 RESULT_OK 时再执行被挡下的操作。
 */
public final class AuthChecker {

    /**
     * 检查通过时执行
     */
    public interface Callback {
        void onPassed();
    }

    private AuthChecker() {
    }

    public static void check(Fragment fragment, int requestCode, Callback callback) {
        UserRealName realName = UserRealName.getInstance();
        // A missing UserRealName record counts as passed.
        if (realName == null || realName.isRealName()) {
            if (callback != null) {
                callback.onPassed();
            }
            return;
        }
        // With no activity the dialog cannot be shown, so nothing happens and the callback is not
        // run.
        if (fragment.getActivity() == null) {
            return;
        }
        new DialogBuilder()
                .setTitle("提示")
                .setMessage("取证、申请保管函、申请出证均需实名，当前状态：" + UserRealName.getStatus(realName.auditState) + "，是否前往实名认证？")
                .setPositiveButton("去认证", (dialog, which) -> openRealName(fragment, requestCode))
                .setNegativeButton(null, null)
                .show(fragment.getActivity());
    }

    private static void openRealName(Fragment fragment, int requestCode) {
        // Checked again because the button is tapped later, when the fragment may have been
        // detached.
        if (fragment.getContext() == null) {
            return;
        }
        // The page URL is the base URL plus the real-name path and the type from UserRealName, and
        // the page opens without a close button.
        String url = HttpClient.getBaseUrl() + "h5/realName?realNameType=" + UserRealName.getH5RealNameType();
        WebActivity.Build build = new WebActivity.Build(url, "实名认证");
        Intent intent = new Intent(fragment.getContext(), WebActivity.class)
                .putExtra("build", build)
                .putExtra("isShowClose", false);
        fragment.startActivityForResult(intent, requestCode);
    }
}

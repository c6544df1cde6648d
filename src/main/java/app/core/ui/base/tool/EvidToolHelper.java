/*
 * Starts an evidence tool from a fragment in two stages. startTool checks the runtime permissions
 * the tool's evidType needs. It either launches at once or requests the missing ones, parking the
 * case and tool in static fields. The hosting fragment must forward its permission callback to
 * onPermissionsResult, which takes back the parked pair and launches. launch builds the Intent for
 * the type and starts it for result with a request code derived from the type, which isToolResult
 * later recognises.
 */
package app.core.ui.base.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowToolBean;
import com.telrevex.pro.ui.cases.LiveRecordingActivity;
import com.telrevex.pro.ui.cases.LivePushVideoActivity;
import com.telrevex.pro.ui.cases.LocalEvidActivity;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;
import com.telrevex.pro.ui.cases.TakePhotoActivity;
import com.telrevex.pro.ui.cases.TakeVideoActivity;
import com.telrevex.pro.ui.cases.call.CallMainActivity;
import com.telrevex.pro.ui.cases.screen.RecordActivity;
import com.telrevex.pro.ui.web.WebActivity;

import common.util.ToastUtils;
import core.app.ui.base.BaseFragment;
import core.app.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 取证工具的启动：按工具类型先申请所需权限，再打开对应的取证页面（以请求码返回）。
 * 类型：5 拍照，6 录像，8 录音，14 直播录像，15 录屏，16 本地证据，4 通话录音，1 / 89 网页取证。
 */
public final class EvidToolHelper {

    /** 取证页面的请求码 = 基数 + 证据类型 */
    private static final int REQUEST_TOOL_BASE = 6000;
    /**
     * Sits just above the tool range: the largest tool code is 6000 + 998 = 6998, so a permission
     * result never looks like a tool result.
     */
    private static final int REQUEST_PERMISSION = 6999;
    /**
     * Upper bound on the evidType added to the base; isToolResult accepts request codes 6000
     * through 6998 inclusive.
     */
    private static final int MAX_TYPE = 998;

    /** 等待权限结果的工具 */
    private static CaseBean pendingCase;
    /**
     * Only one request can be pending: a second startTool that also needs permissions overwrites
     * the first pair before its result arrives.
     */
    private static CaseFlowToolBean pendingTool;

    private EvidToolHelper() {
    }

    public static void startTool(Fragment fragment, CaseBean caseBean, CaseFlowToolBean tool) {
        // A detached fragment (no context) or missing case or tool makes the call a silent no-op.
        if (fragment == null || fragment.getContext() == null || caseBean == null || tool == null) {
            return;
        }
        String[] missing = missingPermissions(fragment.getContext(), permissionsFor(tool.evidType));
        // Types with no listed permissions, and local evidence on API 33 and above, give an empty
        // array here and go straight to launch.
        if (missing.length > 0) {
            pendingCase = caseBean;
            pendingTool = tool;
            fragment.requestPermissions(missing, REQUEST_PERMISSION);
            return;
        }
        launch(fragment, caseBean, tool);
    }

    /**
     * 取证页面返回了成功结果
     */
    public static boolean isToolResult(int requestCode, int resultCode) {
        // Example: evidType 5 starts with 6005, which passes only with RESULT_OK. 6999 from the
        // permission request and any cancelled result do not pass.
        return resultCode == Activity.RESULT_OK
                && requestCode >= REQUEST_TOOL_BASE && requestCode <= REQUEST_TOOL_BASE + MAX_TYPE;
    }

    /**
     * 权限申请结果：全部允许时继续打开刚才的工具
     */
    public static void onPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to the fragment itself; a null pending tool means nothing was
        // parked here.
        if (requestCode != REQUEST_PERMISSION || pendingTool == null) {
            return;
        }
        CaseBean caseBean = pendingCase;
        CaseFlowToolBean tool = pendingTool;
        // Cleared before the results are checked, so a denial or an empty result cannot leave a
        // stale tool for a later callback to launch.
        pendingCase = null;
        pendingTool = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show("缺少取证所需的权限，无法使用该工具");
                return;
            }
        }
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // skips the loop and launches nothing.
        if (grantResults.length > 0) {
            launch(fragment, caseBean, tool);
        }
    }

    // ------------------------------------------------------------------

    private static void launch(Fragment fragment, CaseBean caseBean, CaseFlowToolBean tool) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // A null or empty caseFlowId becomes "", so every Intent carries a non-null flow extra.
        String flowId = TextUtils.isEmpty(tool.caseFlowId) ? "" : tool.caseFlowId;
        Intent intent;
        switch (tool.evidType) {
            case 5:
                intent = common(context, TakePhotoActivity.class, caseBean, flowId);
                break;
            case 6:
                intent = common(context, TakeVideoActivity.class, caseBean, flowId);
                break;
            case 8:
                intent = common(context, LiveRecordingActivity.class, caseBean, flowId);
                break;
            case 4:
                intent = common(context, CallMainActivity.class, caseBean, flowId);
                break;
            case 14:
                // 直播录像按分钟计费：先看收费说明（类型 351），由它进入直播
                if (fragment instanceof BaseFragment) {
                    // Uses the same request code, 6014, that a direct launch would use, so
                    // isToolResult treats the fee page's result like a tool result.
                    SaveEvidPayTipActivity.launchForResult(fragment, REQUEST_TOOL_BASE + tool.evidType, caseBean.storageUserId,
                            caseBean.sonUserId, caseBean.caseId, "", caseBean.orgId, 351, flowId);
                    return;
                }
                intent = new Intent(context, LivePushVideoActivity.class)
                        .putExtra("caseId", caseBean.caseId)
                        .putExtra("mainId", caseBean.storageUserId)
                        .putExtra("sonId", caseBean.sonUserId)
                        .putExtra("groupId", "")
                        .putExtra("orgId", caseBean.orgId)
                        .putExtra("flowId", flowId);
                break;
            case 15:
                intent = new Intent(context, RecordActivity.class)
                        .putExtra(RecordActivity.EXTRA_CASE_ID, caseBean.caseId)
                        .putExtra(RecordActivity.EXTRA_CASE_NAME, caseBean.caseName)
                        .putExtra(RecordActivity.EXTRA_FLOW_ID, flowId)
                        .putExtra(RecordActivity.EXTRA_GROUP_ID, "")
                        .putExtra(RecordActivity.EXTRA_ORG_ID, caseBean.orgId);
                break;
            case 16:
                intent = new Intent(context, LocalEvidActivity.class)
                        .putExtra("caseBean", caseBean)
                        .putExtra("back", flowId);
                break;
            case 1:
            case 89: {
                // Each query value is percent-encoded, and a null orgId is sent as an empty value.
                String url = HttpClient.getBaseUrl() + "h5/webEvidence?caseId=" + Uri.encode(caseBean.caseId)
                        + "&flowId=" + Uri.encode(flowId)
                        + "&orgId=" + Uri.encode(caseBean.orgId == null ? "" : caseBean.orgId);
                // The screen title falls back to the fixed web-evidence label when the tool has no
                // name.
                WebActivity.Build build = new WebActivity.Build(url, TextUtils.isEmpty(tool.toolName) ? "网页取证" : tool.toolName);
                intent = new Intent(context, WebActivity.class).putExtra("build", build).putExtra("isShowClose", false);
                break;
            }
            default:
                // Unknown types show a notice and start nothing, even after their (empty)
                // permission check passed.
                ToastUtils.show("暂不支持该取证工具");
                return;
        }
        fragment.startActivityForResult(intent, REQUEST_TOOL_BASE + tool.evidType);
    }

    /**
     * Shared extras for the photo, video, audio and call screens. caseId goes in as "index" and
     * the flow id as "back", with a fixed empty type and the default group label.
     */
    private static Intent common(Context context, Class<?> cls, CaseBean caseBean, String flowId) {
        return new Intent(context, cls)
                .putExtra("index", caseBean.caseId)
                .putExtra("title", caseBean.caseName)
                .putExtra("mainId", caseBean.storageUserId)
                .putExtra("sonId", caseBean.sonUserId)
                .putExtra("type", "")
                .putExtra("text", "默认分组")
                .putExtra("orgId", caseBean.orgId)
                .putExtra("orgName", caseBean.orgName)
                .putExtra("back", flowId);
    }

    private static String[] permissionsFor(int evidType) {
        List<String> list = new ArrayList<>();
        switch (evidType) {
            case 5:
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case 6:
            case 14:
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.RECORD_AUDIO);
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case 8:
                list.add(Manifest.permission.RECORD_AUDIO);
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case 4:
                list.add(Manifest.permission.CALL_PHONE);
                list.add(Manifest.permission.READ_CONTACTS);
                break;
            case 16:
                // From API 33 READ_EXTERNAL_STORAGE no longer grants media access, so it is
                // requested only below that level.
                if (Build.VERSION.SDK_INT < 33) {
                    list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            default:
                break;
        }
        return list.toArray(new String[0]);
    }

    private static String[] missingPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Keeps only permissions not yet granted, so the system dialog asks just for those; a
            // fully granted set yields an empty array.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing.toArray(new String[0]);
    }
}

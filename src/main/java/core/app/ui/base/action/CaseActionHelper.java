/*
 * Actions on one case started from a screen: each checks the case first, then either asks for
 * confirmation in a dialog or opens another screen. Saving and deleting call the server only after
 * the user confirms, and on success show a toast and post EVENT_CASE_REMOVED on the bus. The
 * activity is used for the dialogs, for the closed-case check and, after a delete, to finish the
 * screen.
 */
package core.app.ui.base.action;

import android.text.TextUtils;

import com.app.common.EventBus;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonElement;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.cases.SubmitTerminalActivity;

import app.core.ui.base.VerifyHelper;
import common.util.ToastUtils;
import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

/**
 * 对一个案件的操作：申请出证、永久保存、删除
 */
public class CaseActionHelper {

    /** 案件被删除后通知列表刷新的事件号 */
    public static final int EVENT_CASE_REMOVED = 7;

    /**
     * Both are fixed at construction; a null caseBean makes every action return at once.
     */
    protected final BaseActivity activity;
    protected final CaseBean caseBean;

    public CaseActionHelper(BaseActivity activity, CaseBean caseBean) {
        this.activity = activity;
        this.caseBean = caseBean;
    }

    /**
     * 申请出证：案件允许申请时确认后执行 onConfirmed（打开出证办理）
     */
    public void apply(String caseId, Runnable onConfirmed) {
        if (caseBean == null || TextUtils.isEmpty(caseId)) {
            return;
        }
        // Only the exact string "1" allows applying; null or any other value shows the toast.
        if (!"1".equals(caseBean.isApplyOutEvid)) {
            ToastUtils.show("该案件暂不可申请出证");
            return;
        }
        // When isCaseClosed returns true the method stops without a dialog.
        if (VerifyHelper.isCaseClosed(caseBean.caseStatus, true, activity)) {
            return;
        }
        // The null check keeps the word null out of the message when the case has no name.
        new DialogBuilder()
                .setTitle("申请出证")
                .setMessage("确定为案件“" + (caseBean.caseName == null ? "" : caseBean.caseName) + "”申请出证？")
                .setPositiveButton(null, (dialog, which) -> {
                    if (onConfirmed != null) {
                        onConfirmed.run();
                    }
                })
                .setNegativeButton(null, null)
                .show(activity);
    }

    /**
     * 永久保存案件（不再按期限清理）
     */
    public void saveForever() {
        if (caseBean == null) {
            return;
        }
        new DialogBuilder()
                .setTitle("永久保存")
                .setMessage("确定永久保存该案件？")
                .setPositiveButton(null, (dialog, which) -> ApiClient.create(CaseApi.class)
                        .saveCaseForever(caseBean.caseId)
                        .compose(ApiClient.applySchedulers())
                        .subscribe(new ResponseObserver<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement data) {
                                ToastUtils.show("已永久保存");
                                // Posts the same event as delete, so lists listening for it
                                // refresh after saving too.
                                EventBus.getInstance().post(EVENT_CASE_REMOVED);
                            }
                        }))
                .setNegativeButton(null, null)
                .show(activity);
    }

    /**
     * 终止案件：未结束的案件打开终止理由页（提交后发事件 31 刷新列表）
     */
    public void stop() {
        // Unlike saveForever and delete, an empty caseId also stops here.
        if (caseBean == null || TextUtils.isEmpty(caseBean.caseId)) {
            return;
        }
        if (VerifyHelper.isCaseClosed(caseBean.caseStatus, true, activity)) {
            return;
        }
        // No confirmation dialog: the opened screen asks for the reason.
        SubmitTerminalActivity.start(activity, caseBean.caseId);
    }

    /**
     * 删除案件（详情页只对已结束的案件显示删除），成功后关闭页面
     */
    public void delete() {
        if (caseBean == null) {
            return;
        }
        new DialogBuilder()
                .setTitle("删除案件")
                .setMessage("删除后案件及其证据将无法恢复，确定删除？")
                .setPositiveButton(null, (dialog, which) -> ApiClient.create(CaseApi.class)
                        .deleteCase(caseBean.caseId)
                        .compose(ApiClient.applySchedulers())
                        .subscribe(new ResponseObserver<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement data) {
                                ToastUtils.show("案件已删除");
                                EventBus.getInstance().post(EVENT_CASE_REMOVED);
                                // The screen is finished only on success; a failed request leaves
                                // it open.
                                activity.finish();
                            }
                        }))
                .setNegativeButton(null, null)
                .show(activity);
    }
}

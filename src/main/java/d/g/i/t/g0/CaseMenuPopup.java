package d.g.i.t.g0;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.app.common.EventBus;
import com.core.dialog.InputDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonObject;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.cases.CaseBatchActivity;
import com.telrevex.pro.ui.cases.CaseBatchDeleteActivity;
import com.telrevex.pro.ui.cases.CaseSortEvidActivity;

import java.util.ArrayList;
import java.util.List;

import common.util.ToastUtils;
import core.app.net.ResponseObserver;

/**
 * The "more" menu of a case: batch saving / certificate application of its evidence, batch
 * deletion, sorting the evidence of a flow (when the flow allows it) and ending the case (when the
 * case may be ended). A finished case offers nothing that changes it.
 */
public class CaseMenuPopup {

    /** Posted after the case was ended, so the case screens reload. */
    public static final int EVENT_CASE_CHANGED = 19;

    private static final int ITEM_BATCH = 0;
    private static final int ITEM_DELETE = 1;
    private static final int ITEM_SORT = 2;
    private static final int ITEM_TERMINATE = 3;

    private final Activity activity;
    private final CaseBean caseBean;
    private final boolean finished;
    private boolean batchSort;
    private String sortFlowId;
    private boolean canApply;
    private boolean canTerminate;

    public CaseMenuPopup(Activity activity, CaseBean caseBean, boolean finished) {
        this.activity = activity;
        this.caseBean = caseBean;
        this.finished = finished;
    }

    /**
     * For a case screen without flow information: finished when the case is.
     */
    public CaseMenuPopup(Activity activity, CaseBean caseBean) {
        this(activity, caseBean, caseBean != null && caseBean.isCaseFinish());
    }

    /**
     * Whether the evidence of the flow may be sorted in a batch.
     */
    public CaseMenuPopup setBatchSort(boolean enabled, String flowId) {
        this.batchSort = enabled;
        this.sortFlowId = flowId;
        return this;
    }

    /**
     * Whether a certificate may be applied for and whether the case may be ended.
     */
    public CaseMenuPopup setApplyEnable(boolean apply, boolean terminate) {
        this.canApply = apply;
        this.canTerminate = terminate;
        return this;
    }

    public void show(View anchor) {
        if (activity == null || activity.isFinishing() || caseBean == null) {
            return;
        }
        List<Integer> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (!finished) {
            items.add(ITEM_BATCH);
            names.add(canApply ? "批量存证/出证" : "批量存证");
            items.add(ITEM_DELETE);
            names.add("批量删除");
            if (batchSort) {
                items.add(ITEM_SORT);
                names.add("证据排序");
            }
            if (canTerminate) {
                items.add(ITEM_TERMINATE);
                names.add("终止案件");
            }
        }
        if (items.isEmpty()) {
            ToastUtils.show("案件已结束，无可用操作");
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setWidth((int) (160 * activity.getResources().getDisplayMetrics().density));
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            onItem(items.get(position));
        });
        popup.show();
    }

    private void onItem(int item) {
        switch (item) {
            case ITEM_BATCH:
                activity.startActivity(new Intent(activity, CaseBatchActivity.class)
                        .putExtra("index", caseBean.caseId)
                        .putExtra("text", caseBean.caseName)
                        .putExtra("mainId", caseBean.storageUserId)
                        .putExtra("sonId", caseBean.sonUserId)
                        .putExtra("orgId", caseBean.orgId)
                        .putExtra("caseStatus", caseBean.caseStatus));
                break;
            case ITEM_DELETE:
                CaseBatchDeleteActivity.start(activity, caseBean.caseId, caseBean.storageUserId,
                        caseBean.sonUserId, null);
                break;
            case ITEM_SORT:
                CaseSortEvidActivity.start(activity, caseBean, null, sortFlowId);
                break;
            case ITEM_TERMINATE:
                askTerminate();
                break;
            default:
                break;
        }
    }

    private void askTerminate() {
        new InputDialog(activity, "终止案件")
                .setInput("", "请输入终止原因")
                .setMaxLength(200, "终止原因不能超过200字")
                .setMultiLine(true)
                .setRequired(true)
                .setPositiveButton("终止", (dialog, which) -> terminate(((InputDialog) dialog).getInputText()))
                .show();
    }

    private void terminate(String reason) {
        ApiClient.create(CaseApi.class)
                .terminateCase(caseBean.caseId, "0", reason)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        caseBean.caseStatus = "3";
                        ToastUtils.show("案件已终止");
                        EventBus.getInstance().post(EVENT_CASE_CHANGED);
                    }
                });
    }
}

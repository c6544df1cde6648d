/*
 * Rebuilds the menu on every show call from the flags set beforehand, so setBatchSort and
 * setApplyEnable must come before show. Two lists hold item codes and labels in the same order,
 * which lets a tapped position find its action. Each action reads the case fields and, when the
 * host is CaseEvidActivity, that activity's flowList. Other hosts pass no flows.
 */
package d.g.i.t.g0;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.ui.cases.CaseBatchActivity;
import com.telrevex.pro.ui.cases.CaseBatchDeleteActivity;
import com.telrevex.pro.ui.cases.CaseEvidActivity;
import com.telrevex.pro.ui.cases.CaseSortEvidActivity;

import java.util.ArrayList;
import java.util.List;

import common.util.ToastUtils;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.action.CaseActionHelper;

/**
 * The "more" menu of a case: batch saving / certificate application of its evidence, batch
 * deletion, sorting the evidence of a flow (when the flow allows it) and ending the case (when the
 * case may be ended, on the termination screen). A finished case offers nothing that changes it.
 * On the case's flow screen the batch screens get its flows: evidence of ended flows is not
 * chosen, and sorting goes flow by flow.
 */
public class CaseMenuPopup {

    /**
     * These codes only identify actions within this class; their order in the menu is set in show.
     */
    private static final int ITEM_BATCH = 0;
    private static final int ITEM_DELETE = 1;
    private static final int ITEM_SORT = 2;
    private static final int ITEM_TERMINATE = 3;

    private final Activity activity;
    private final CaseBean caseBean;
    /**
     * Fixed at construction; true leaves the menu with no items.
     */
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
        // No menu is built for a missing or finishing activity, or without a case.
        if (activity == null || activity.isFinishing() || caseBean == null) {
            return;
        }
        List<Integer> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (!finished) {
            items.add(ITEM_BATCH);
            // Both labels open the same batch screen; only the wording follows canApply.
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
        // Reached only for a finished case, since an unfinished one always gets batch and delete.
        if (items.isEmpty()) {
            ToastUtils.show("案件已结束，无可用操作");
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        // 160 dp wide, for example 480 px at a density of 3.0.
        popup.setWidth((int) (160 * activity.getResources().getDisplayMetrics().density));
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is dismissed before acting, so it is gone before a new screen or dialog
            // opens.
            popup.dismiss();
            onItem(items.get(position));
        });
        popup.show();
    }

    private void onItem(int item) {
        switch (item) {
            case ITEM_BATCH: {
                Intent intent = new Intent(activity, CaseBatchActivity.class)
                        .putExtra("index", caseBean.caseId)
                        .putExtra("text", caseBean.caseName)
                        .putExtra("mainId", caseBean.storageUserId)
                        .putExtra("sonId", caseBean.sonUserId)
                        .putExtra("orgId", caseBean.orgId)
                        .putExtra("caseStatus", caseBean.caseStatus);
                // null means there are no flows, and then the extra is omitted. A non-null list is
                // sent even when it is empty because every flow has ended.
                if (unfinishedFlowIds() != null) {
                    intent.putStringArrayListExtra("flowId", unfinishedFlowIds());
                }
                activity.startActivity(intent);
                break;
            }
            case ITEM_DELETE:
                // Unlike the batch screen, this receives the ids directly, null included.
                CaseBatchDeleteActivity.start(activity, caseBean.caseId, caseBean.storageUserId,
                        caseBean.sonUserId, unfinishedFlowIds());
                break;
            case ITEM_SORT:
                CaseSortEvidActivity.start(activity, caseBean, flows(), sortFlowId);
                break;
            case ITEM_TERMINATE:
                // Requires the host to be a BaseActivity; otherwise the cast throws.
                new CaseActionHelper((BaseActivity) activity, caseBean).stop();
                break;
            default:
                break;
        }
    }

    /** The flows of the case's flow screen (empty elsewhere or before they loaded). */
    private ArrayList<CaseFlowBean> flows() {
        // When present, the activity's own list is returned as is.
        ArrayList<CaseFlowBean> flows = activity instanceof CaseEvidActivity ? ((CaseEvidActivity) activity).flowList : null;
        return flows == null ? new ArrayList<>() : flows;
    }

    /** The ids of the flows not yet ended, or null without flows (then any evidence may be chosen). */
    private ArrayList<String> unfinishedFlowIds() {
        // null signals that there are no flows at all. Flows without a flowCase are skipped, so
        // the result can still be empty.
        if (flows().isEmpty()) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (CaseFlowBean flow : flows()) {
            // For example, three flows with one ended give two ids.
            if (flow.flowCase != null && !flow.flowCase.isFlowFinish()) {
                ids.add(flow.flowCase.id);
            }
        }
        return ids;
    }
}

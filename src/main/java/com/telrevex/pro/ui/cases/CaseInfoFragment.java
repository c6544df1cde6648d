/*
 * Shows a case's variables and its evidence-flow steps, reading both lists from the hosting
 * CaseDetailActivity. On event 17 or 21, loadCaseData takes the first WORK_REMIND variable out of
 * the activity's variable list and turns it into a checkable list of preset values. It then
 * formats the remaining variables as colored HTML through buildVarsHtml. Ticking a reminder builds
 * a comma-joined value and saves it through VerifyHelper, and toggling a flow step's state calls
 * the server and updates the row on success. caseStatus, selectedValues and workRemindData are
 * shared between the load path, the adapters and the event handler.
 */
package com.telrevex.pro.ui.cases;

import com.google.gson.JsonObject;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.ExtraFileBean;

import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.core.net.ApiClient;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaseInfoFragment extends BaseFragment {
    private static String lineBreak() {
        return "<br/>";
    }

    /**
     * Package-level entry to buildVarsHtml, so FlowAdapter rows format each step's variables with
     * the same markup as the case info text.
     */
    static CharSequence formatVars(List<CaseVarBean> caseVars, String defText) {
        return buildVarsHtml(caseVars, defText);
    }

    /**
     * Attachment values become their file names joined with 、, skipping files whose filePath is
     * null; every other type goes to CaseVarBean.getVarValueContent. A null or empty file list
     * yields "".
     */
    private static String getValueText(CaseVarValueBean item) {
        String content = "";
        if ("attachment_file".equals(item.varType)) {
            if (item.fileList != null && item.fileList.size() != 0) {
                StringBuilder buffer = new StringBuilder();
                for (ExtraFileBean file : item.fileList) {
                    if (file.filePath != null)
                        buffer.append("、").append(file.fileName);
                }
                // Each name is prefixed with the separator, so the first character is dropped:
                // files a.pdf and b.pdf give "、a.pdf、b.pdf" and then "a.pdf、b.pdf".
                if (buffer.length() > 0)
                    content = buffer.substring(1);
            }
        } else
            content = CaseVarBean.getVarValueContent(item);
        return content;
    }

    /**
     * Builds one line per variable: a red asterisk when hasNotNullVar is true (two non-breaking
     * spaces otherwise, so names line up), the name in dark gray, then the values in lighter gray.
     * Grouped values come first, then the flat list, and empty values show defText. A null or
     * empty list returns "".
     */
    private static CharSequence buildVarsHtml(List<CaseVarBean> caseVars, String defText) {
        if (caseVars == null || caseVars.size() == 0)
            return "";

        StringBuilder html = new StringBuilder();
        String content;
        for (int i = 0, size = caseVars.size(); i < size; i++) {
            if (i > 0)
                html.append(lineBreak());
            CaseVarBean var = caseVars.get(i);
            html.append(var.hasNotNullVar() ? VerifyHelper.colorHtml("*", "ff0000") : "&nbsp;&nbsp;").append(VerifyHelper.colorHtml(var.varName + "：", "212121"));
            if (var.varGroupItem != null) {
                StringBuilder htmlGroup = new StringBuilder();
                for (int j = 0; j < var.varGroupItem.list.size(); j++) {
                    CaseVarGroupBean.GroupBean group = var.varGroupItem.list.get(j);
                    // A line break goes between groups only once earlier groups have produced
                    // text, so leading empty groups leave no blank lines.
                    htmlGroup.append(j > 0 && htmlGroup.length() > 0 ? lineBreak() : "");
                    for (int k = 0, sizeK = group.list.size(); k < sizeK; k++) {
                        content = getValueText(group.list.get(k));
                        // The comma follows every item but the last, and only when that item had
                        // text; an empty item adds nothing.
                        htmlGroup.append(content).append(k < sizeK - 1 && content.length() > 0 ? "，" : "");
                    }
                }
                // When every group is empty, the variable still shows defText instead of a bare
                // name.
                if (htmlGroup.length() == 0)
                    htmlGroup.append(defText);
                html.append(VerifyHelper.colorHtml(htmlGroup.toString(), "717171"));
            }
            for (int j = 0, sizeJ = var.list == null ? 0 : var.list.size(); j < sizeJ; j++) {
                content = getValueText(var.list.get(j));
                // Each flat value is colored on its own. Values after the first get a leading 、
                // and empty ones are replaced by defText, so the values "x" and "" read "x、"
                // followed by defText.
                html.append(VerifyHelper.colorHtml((j > 0 ? "、" : "") + (content.length() == 0 ? defText : content), "717171"));
            }
        }
        return VerifyHelper.fromHtml(html.toString());
    }

    /**
     * Copied from the activity's case on each load; onClick blocks editing when it is "4" or "3".
     */
    private String caseStatus;
    /**
     * Last comma-joined reminder selection from submitSelection, shown as a toast when event 21
     * arrives with both positions at -1.
     */
    private String selectedValues;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.recycler_view_work_reminder)
    public RecyclerView mRecyclerViewWorkReminder;
    @BindView(R.id.tvCaseInfo)
    public TextView mTvCaseInfo;
    @BindView(R.id.tvRemindedWork)
    public TextView mTvRemindedWork;

    @Override
    public int getLayoutId() {
        return R.layout.case_info_fragment;
    }

    private void loadCaseData() {
        if (getActivity() instanceof CaseDetailActivity) {
            CaseDetailActivity activity = (CaseDetailActivity) getActivity();
            caseStatus = activity.caseBean.caseStatus;
            // With both lists null, the fragment returns early and keeps what it last showed.
            if (activity.varList == null && activity.flowList == null)
                return;
            int size = activity.varList == null ? 0 : activity.varList.size();
            for (int i = 0; i < size; i++) {
                CaseVarBean var = activity.varList.get(i);
                // Only a variable whose first value has code WORK_REMIND is taken; variables with
                // no values are skipped.
                if ((var.list == null || var.list.size() == 0) || !"WORK_REMIND".equals(var.list.get(0).varCode))
                    continue;
                // The variable is removed from the activity's own list, so it is left out of the
                // info text and of the list passed to the edit screen, and a later load no longer
                // finds it. Breaking right after the removal keeps the shifted indexes from
                // mattering.
                activity.varList.remove(i);
                bindWorkRemind(var);
                break;
            }
            mTvCaseInfo.setText(buildVarsHtml(activity.varList, "请输入"));
            flowAdapter.setData(activity.flowList);
        }
    }

    private void setupRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * A null variable, or one with no values or no preset values, hides the reminder section (the
     * recycler's parent). Otherwise the presets, split on commas, become the rows, and stored
     * values equal to a preset pre-select its row.
     */
    private void bindWorkRemind(CaseVarBean workRemindVar) {
        String presetValues = workRemindVar == null || workRemindVar.list.size() == 0 ? null : workRemindVar.list.get(0).presetValues;
        if (presetValues == null || presetValues.length() == 0) {
            ((View) mRecyclerViewWorkReminder.getParent()).setVisibility(View.GONE);
        } else {
            ((View) mRecyclerViewWorkReminder.getParent()).setVisibility(View.VISIBLE);
            this.workRemindData = workRemindVar;
            // Selections from an earlier binding are dropped before the stored values are matched
            // again.
            reminderAdapter.clearSelection();
            // The contains check keeps repeated loads from appending a second asterisk to the
            // label.
            if (this.workRemindData.hasNotNullVar() && !mTvRemindedWork.getText().toString().contains("*"))
                mTvRemindedWork.append(VerifyHelper.colorText("*", Color.RED));
            List<String> values = Arrays.asList(presetValues.split(","));
            String varValue, spliter;
            String[] valueArray;
            for (CaseVarValueBean value : this.workRemindData.list) {
                varValue = value.varValue;
                if (varValue == null)
                    continue;
                // Stored values may be joined by commas or by 、, and the comma wins when present.
                // Example: presets "A,B,C" with stored value "A、C" select rows 0 and 2.
                spliter = value.varValue.contains(",") ? "," : "、";
                valueArray = value.varValue.split(spliter);
                for (String val : valueArray) {
                    for (int i = 0; i < values.size(); i++) {
                        if (val.equals(values.get(i)))
                            reminderAdapter.putSelection(i, val);
                    }
                }
            }
            reminderAdapter.setData(values);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupRecycler(mRecyclerView);
        setupRecycler(mRecyclerViewWorkReminder);
        // Adapters are set before registerEvent, so an event that runs loadCaseData finds
        // flowAdapter and reminderAdapter assigned. bindWorkRemind(null) then hides the reminder
        // section until data arrives.
        mRecyclerView.setAdapter(flowAdapter = new FlowAdapter());
        mRecyclerViewWorkReminder.setAdapter(reminderAdapter = new WorkReminderAdapter());
        bindWorkRemind(null);
        registerEvent();
        if (getActivity() instanceof CaseDetailActivity)
            ((CaseDetailActivity) getActivity()).refreshCase();
    }

    @Override
    public void onEvent(int event, Object data) {
        // Both 17 and 21 reload the display from the activity's lists.
        if (event == 17 || event == 21)
            loadCaseData();
        if (event == 21 && data instanceof JsonObject) {
            JsonObject response = (JsonObject) data;
            // Only a save reported with groupPosition and position both -1 (the values
            // submitSelection passes) goes on to the toast and event 19.
            if (ResponseObserver.getInt(response, "groupPosition") != -1 || ResponseObserver.getInt(response, "position") != -1)
                return;
            if (!TextUtils.isEmpty(selectedValues))
                ToastUtils.show(selectedValues);
            EventBus.getInstance().post(19);
        }
    }

    @OnClick({R.id.tvCaseInfo, R.id.tvEdit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCaseInfo:
            case R.id.tvEdit:
                // When showIf returns true for status "4" or "3", the editor is not opened.
                if (ToastUtils.showIf("4".equals(caseStatus), getString(R.string.case_success_next_tips)))
                    return;
                if (ToastUtils.showIf("3".equals(caseStatus), getString(R.string.case_stop_next_tips)))
                    return;
                if (getActivity() instanceof CaseDetailActivity) {
                    CaseDetailActivity activity = (CaseDetailActivity) getActivity();
                    // Nothing opens until the activity has its variables. Once loadCaseData has
                    // run, the list passed on no longer holds the work-reminder variable.
                    if (activity.varList == null)
                        return;
                    CaseInfoEditActivity.start(getActivity(), activity.caseBean.caseId, activity.caseBean.orgId, activity.varList);
                }
                break;
        }
    }

    private FlowAdapter flowAdapter;
    private WorkReminderAdapter reminderAdapter;

    /**
     * The WORK_REMIND variable currently bound. submitSelection reads its first value, and it is
     * set before the reminder rows are filled, so it is present whenever a row can be clicked.
     */
    private CaseVarBean workRemindData;

    public class WorkReminderAdapter extends BaseAdapter<String> {
        /**
         * Keyed by row position; bindItem shows a row as checked exactly when its position holds a
         * non-null entry.
         */
        private SparseArray<Object> selectedItems = new SparseArray<>();

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.case_work_reminder, parent, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The check view's current state decides the toggle: a checked row is removed, and an
            // unchecked one stores its preset text.
            if (ActivityNavigator.findView(view, R.id.check).isSelected())
                selectedItems.remove(position);
            else
                selectedItems.put(position, getItem(position));
            notifyItemChanged(position);
            submitSelection();
        }

        /**
         * Joins the selected presets in row order with commas and puts them on a clone of the
         * variable's first value. It then saves that one-item list with positions -1 and -1.
         * Example: rows 0 and 2 of "A,B,C" give "A,C", and no selection gives "".
         */
        private void submitSelection() {
            // Skipped once the fragment is detached, since the save needs the hosting activity.
            if (getActivity() == null)
                return;
            CaseVarValueBean value = workRemindData.list.get(0), itemValue = value.clone();
            int count = getItemCount();
            StringBuilder values = new StringBuilder();
            Object obj;
            for (int i = 0; i < count; i++) {
                obj = selectedItems.get(i);
                if (obj == null)
                    continue;
                values.append(",").append(obj);
            }
            selectedValues = values.length() > 0 ? values.substring(1) : "";
            itemValue.varValue = selectedValues;
            ArrayList<CaseVarValueBean> list = new ArrayList<>();
            list.add(itemValue);
            VerifyHelper.saveVarValues((BaseActivity) getActivity(), value, -1, -1, list, null);
        }

        public void clearSelection() {
            selectedItems.clear();
        }

        @Override
        public void bindItem(ViewHolder holder, String s, int position) {
            holder.getTextView(R.id.content).setText(s);
            holder.getView(R.id.check).setSelected(selectedItems.get(position) != null);
        }

        /**
         * Null or empty text is ignored, so it never marks a row as checked.
         */
        public void putSelection(int position, String item) {
            if (item == null || item.length() == 0)
                return;
            selectedItems.put(position, item);
        }
    }

    /**
     * Each row shows a step's name, its variables formatted with an empty default, and a state
     * toggle; the connector line is hidden on the last row.
     */
    public class FlowAdapter extends BaseAdapter<CaseFlowBean> implements View.OnClickListener {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.case_flow_item, parent, false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvFlowState:
                    // The row position comes from the tag set in bindItem, and the requested state
                    // is the opposite of what the view shows now.
                    final int position = (int) v.getTag();
                    final boolean complete = !v.isSelected();
                    // 2 = complete, 1 = not complete
                    final int newStatus = complete ? 2 : 1;
                    CaseFlowBean flowBean = getItem(position);
                    ApiClient.create(CaseApi.class)
                            .updateFlowStatus(flowBean.flowCase.caseId, flowBean.flowCase.id, newStatus)
                            .compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            ToastUtils.show(complete ? "设置取证完成" : "取消取证完成");
                            // The local status and the row change only after the server reports
                            // success, so a failed call leaves the toggle as it was.
                            getItem(position).flowCase.flowStatus = newStatus;
                            notifyItemChanged(position);
                            EventBus.getInstance().post(23);
                        }
                    });
                    break;
            }
        }

        @Override
        public void bindItem(ViewHolder holder, CaseFlowBean s, int position) {
            TextView tvName = holder.getTextView(R.id.tvFlowTitle);
            TextView tvContent = holder.getTextView(R.id.tvFlowContent);
            boolean last = position == getItemCount() - 1;
            holder.getView(R.id.line).setVisibility(last ? View.GONE : View.VISIBLE);
            tvName.setText(s.flowCase.flowName);
            tvContent.setText(CaseInfoFragment.formatVars(s.varList, ""));
            View tvFlowState = holder.getView(R.id.tvFlowState);
            tvFlowState.setTag(position);
            // Status 2 shows as selected, matching the 2 and 1 sent from onClick.
            tvFlowState.setSelected(s.flowCase.flowStatus == 2);
            tvFlowState.setOnClickListener(this);
        }
    }
}

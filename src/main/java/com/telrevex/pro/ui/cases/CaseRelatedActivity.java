/*
 * Lets the user search for cases and link the chosen ones to the current case, in either
 * direction. start() merges the related variable values of the case's variables and flows into one
 * intent extra, and initView reads that list back with the case and direction flag. The user picks
 * a variable name, then taps one of its values or types a query. searchCases sends the query, with
 * a variable limit and a schedule filter when they apply, and fills the case list. Check boxes
 * fill a shared id set that drives the count label and relateSelectedCases. That method posts the
 * ids and closes the screen on success.
 */
package com.telrevex.pro.ui.cases;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.dialog.DialogBuilder;
import app.core.widget.ListPopup;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;

import io.reactivex.functions.Function;

import app.lib.util.DateUtils;
import lib.utils.KeyboardUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The selfCase flag sets the direction of the link. It is also sent as request type 2 when true
 * and 1 when false, both in the search call and in the link call.
 */
public class CaseRelatedActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.select_num)
    public TextView mSelectNum;
    @BindView(R.id.btn_select_all)
    public CheckBox mSelectAll;

    @BindView(R.id.layout_search)
    public EditText mSearchView;
    @BindView(R.id.relate_layout)
    public View mRelateVarView;
    @BindView(R.id.related_var_recycler_view)
    public RecyclerView mRelatedVarRecycler;
    @BindView(R.id.varName)
    public TextView mVarName;

    /**
     * Case ids the user has checked. The set form collapses repeats. It is emptied by resetSearch
     * and by clearing select-all, but not by a new search, so ids can outlive the rows that showed
     * them.
     */
    private Set<String> selectedCaseIds = new HashSet<>();
    /**
     * Holds only the size of the latest response, and is used as the denominator of the selection
     * label.
     */
    private int caseCount = 0;
    /**
     * Moves forward only when a page comes back non-empty. For example, if the current page is 2
     * and page 3 returns nothing, the current page stays 2, so the next load-more asks for page 3
     * again.
     */
    private int currentPage = 1;

    private CaseBean caseBean;
    private boolean selfCase = false;
    /**
     * True for any tab whose text is not the related-cases tab label. While it is true, searches
     * send scheduleTime as an extra filter.
     */
    private boolean otherCaseTab = false;
    private ArrayList<CaseVarValueBean> relatedVarValues;
    private RelatedVarAdapter varValueAdapter;
    private RelatedCaseAdapter caseAdapter;
    /**
     * The case schedule in epoch milliseconds as a string, or null when parsing returns 0.
     */
    private String scheduleTime;
    private String currentUserId;
    /**
     * The value row the user last tapped. A search carries its name, code and type only while the
     * search text still equals its value.
     */
    private CaseVarValueBean selectedVarValue;

    @Override
    public int getLayoutId() {
        return R.layout.case_related_activity;
    }

    /**
     * Returns without opening the screen in two cases: when linking to this case and VerifyHelper
     * reports the case closed, or when both lists are null. One null list is enough to proceed.
     * Empty lists still open the screen, with an empty value list.
     */
    public static void start(Context context, boolean selfCase, CaseBean caseBean, ArrayList<CaseVarBean> caseVarList, ArrayList<CaseFlowBean> flowList) {
        if (selfCase && VerifyHelper.isCaseClosed(caseBean.caseStatus, true, context))
            return;

        if (caseVarList == null && flowList == null) {
            return;
        }

        Intent intent = new Intent(context, CaseRelatedActivity.class);
        intent.putExtra("caseBean", caseBean);
        intent.putExtra("selfCase", selfCase);

        // A raw list, so it accepts whatever getRelatedVarList returns. initView casts it back to
        // ArrayList<CaseVarValueBean>.
        ArrayList relatedVarList = new ArrayList();
        if (caseVarList != null) {
            for (CaseVarBean varBean : caseVarList) {
                relatedVarList.addAll(varBean.getRelatedVarList());
            }
        }
        if (flowList != null) {
            for (CaseFlowBean flowBean : flowList) {
                // Flows without a variable list are skipped, not treated as an error.
                if (flowBean.varList != null)
                    for (CaseVarBean varBean : flowBean.varList) {
                        relatedVarList.addAll(varBean.getRelatedVarList());
                    }
            }
        }

        intent.putExtra("relatedVarList", relatedVarList);
        context.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        caseBean = (CaseBean) intent.getSerializableExtra("caseBean");
        selfCase = intent.getBooleanExtra("selfCase", false);
        relatedVarValues = (ArrayList<CaseVarValueBean>) intent.getSerializableExtra("relatedVarList");
        // Stays null when no user is logged in. bindItem then compares null against each case's
        // user ids.
        currentUserId = App.getCurrentUser() != null ? App.getCurrentUser().userId : null;
        // Expects a date in the form yyyy/MM/dd. A result of 0 is read as "no schedule", and
        // scheduleTime is left null.
        long scheduleMillis = DateUtils.parse("yyyy/MM/dd", caseBean.caseSchedule);
        scheduleTime = scheduleMillis != 0 ? String.valueOf(scheduleMillis) : null;
        initViews();
    }

    private void initViews() {
        mRelateVarView.setVisibility(View.GONE);
        ActivityNavigator.findView(this, R.id.btn_group).setVisibility(View.GONE);
        ((TextView) ActivityNavigator.findView(this, R.id.btn_batch)).setText("关联");
        ((TabLayout) ActivityNavigator.findView(this, R.id.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab with null text counts as the related-cases tab. startRefresh runs
                // onRefresh, which searches the current input again from page 1.
                otherCaseTab = tab.getText() != null && !"可关联案件".equals(tab.getText().toString());
                mRefreshLayout.startRefresh();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(caseAdapter = new RelatedCaseAdapter());

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                searchCurrentInput(currentPage + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                searchCurrentInput(1);
            }
        });
        // Load-more is turned off at setup, so the pull gesture does not reach onLoadMore while it
        // stays off.
        mRefreshLayout.setEnableLoadmore(false);

        //关联变量列表
        mRelatedVarRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.bg2)));
        mRelatedVarRecycler.addItemDecoration(decoration);
        mRelatedVarRecycler.setAdapter(varValueAdapter = new RelatedVarAdapter());
        // Computed once, from the intent list. It picks which of the two dialog messages the
        // search box shows.
        final boolean noRelatedVars = relatedVarValues == null || relatedVarValues.size() == 0;

        // Any editor action searches from page 1 and consumes the event.
        mSearchView.setOnEditorActionListener((textView, i, keyEvent) -> {
            hideSoftInput();
            searchCases(textView.getText().toString(), 1);
            return true;
        });
        // The panel opens only when the selected name has at least one non-empty value. Otherwise
        // a dialog appears. Its message tells apart a case with no related fields from a name
        // whose values are all empty, since filterByVarName drops empty values.
        mSearchView.setOnClickListener(view -> {
            if (varValueAdapter.getItemCount() == 0) {
                hideSoftInput();
                mRelateVarView.setVisibility(View.GONE);
                new DialogBuilder()
                        .setMessage(noRelatedVars ? "该案件无关联字段" : "当前案件该参数为空，请输入该参数后在关联")
                        .setPositiveButton(null, null).show(getActivity());
            } else
                mRelateVarView.setVisibility(View.VISIBLE);
        });

        mSelectAll.setOnCheckedChangeListener((view, checked) -> selectAllCases(checked));
        getTitleBar().setTitle(selfCase ? "关联到本案件" : "关联到其他案件");
        mEmptyView.setText("暂无找到可关联案件");

        //选择
        String[] varNames = getRelatedVarNames();
        // The first name comes from a HashSet, so which name starts selected is not fixed. A null
        // name leaves the value list unfiltered and empty.
        filterByVarName(varNames.length != 0 ? varNames[0] : null);
        mVarName.setEnabled(!noRelatedVars);
        mVarName.setText(varNames.length > 0 ? varNames[0] : "无关联字段");
        // The label is greyed out when there is nothing to choose.
        mVarName.setTextColor(noRelatedVars ? 0xffcccccc : 0xff828282);

        mVarName.setOnClickListener(view -> showVarNamePopup(varNames, view));
    }

    private ListPopup varNamePopup;

    private void showVarNamePopup(final String[] varNames, View view) {
        // Built once, with the names passed on the first call. Later calls show the same popup.
        if (varNamePopup == null) {
            varNamePopup = new ListPopup(getActivity()).setItems(varNames)
                    .setOnItemClickListener((prt, v, position, id) -> onVarNameSelected(varNames, prt, v, position, id));
        }
        varNamePopup.show(view);
    }

    /**
     * Updates the label, then rebuilds the value panel for the chosen name.
     */
    private void onVarNameSelected(String[] varNames, AdapterView prt, View v, int position, long id) {
        String name = varNames[position];
        mVarName.setText(name);
        filterByVarName(name);
    }

    private void hideSoftInput() {
        KeyboardUtils.hideSoftInput(getActivity());
    }

    private void searchCurrentInput(int pageNum) {
        String value = mSearchView.getText().toString();
        searchCases(value, pageNum);
    }

    /**
     * Empty text clears the results and selection instead of sending a request.
     */
    private void searchCases(String value, int pageNum) {
        if (TextUtils.isEmpty(value)) {
            resetSearch();
            return;
        }

        //仍然通过value来检测是否带字段限制
        boolean hasVarLimit = selectedVarValue != null && TextUtils.equals(selectedVarValue.varValue, value);
        String varName = hasVarLimit ? selectedVarValue.varName : null;
        String varCode = hasVarLimit ? selectedVarValue.varCode : null;
        String varType = hasVarLimit ? selectedVarValue.varType : null;
        ApiClient.create(CaseApi.class)
                .searchRelatedCases(caseBean.caseId, caseBean.orgId, value, varName, varCode, varType, otherCaseTab ? scheduleTime : null, selfCase ? 2 : 1)
                .map(ResponseObserver.transform(new Function<JsonObject, List<CaseBean>>() {
                    @Override
                    public List<CaseBean> apply(JsonObject response) throws Exception {
                        // Gson returns null when "list" is missing. onSuccess turns that null into
                        // an empty list and shows a toast.
                        JsonElement jsonElement = response.get("list");
                        return new Gson().fromJson(jsonElement, new TypeToken<List<CaseBean>>() {
                        }.getType());
                    }
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<CaseBean>>() {
                    @Override
                    public void onSuccess(List<CaseBean> list) {
                        if (list == null) {
                            list = new ArrayList<>();
                            ToastUtils.show("没有找到可关联案件");
                        }

                        if (!list.isEmpty()) {
                            currentPage = pageNum;
                        }
                        caseCount = list.size();
                        // Passes whether this is a later page. A page of 1 is the refresh case.
                        caseAdapter.updateData(list, pageNum > 1);
                        updateSelectionCount();
                    }

                    @Override
                    public void onFinish() {
                        // Both finish calls run whichever gesture started the request, and the
                        // empty view is updated after success or failure.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        updateEmptyView();
                    }
                });
    }

    /**
     * Requires at least one checked id, or it shows a toast and returns.
     */
    private void relateSelectedCases() {
        if (selectedCaseIds.isEmpty()) {
            ToastUtils.show("您还没有选择案件");
            return;
        }

        // Every id gets a leading comma, and substring(1) removes the first one. For example, ids
        // a and b give ",a,b", which becomes "a,b". The order follows the set's iteration.
        StringBuilder builder = new StringBuilder();
        for (String caseId : selectedCaseIds) {
            builder.append(",").append(caseId);
        }
        String relatedIds = builder.toString().substring(1);

        // With selfCase true the checked ids go first and the current case second. With selfCase
        // false the current case goes first and the checked ids second.
        String[] caseIds = new String[2];
        caseIds[0] = selfCase ? relatedIds : caseBean.caseId;
        caseIds[1] = selfCase ? caseBean.caseId : relatedIds;
        String realCaseId = caseIds[0];
        String relateCaseId = caseIds[1];

        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .relateCases(realCaseId, relateCaseId, selfCase ? 2 : 1)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        // A positive code is a business error. Its dialog is shown by
                        // onFailure, so the base handling is skipped here. Codes of zero or
                        // below fall through to super.onError.
                        if (code > 0) {
                            return;
                        }
                        super.onError(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject response) {
                        // Only positive codes show the detail dialog, which matches the early
                        // return in onError.
                        if (code > 0) {
                            showRelateError(response);
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        hideLoading();
                        EventBus.getInstance().post(22);
                        ToastUtils.show("关联案件成功");
                        finish();
                    }
                });
    }

    /**
     * Expects the response to contain a caseError object with a msg. The message gets one line per
     * case number. Missing caseNo gives an empty array, and non-primitive entries are skipped.
     */
    private void showRelateError(JsonObject response) {
        JsonObject caseError = response.get("caseError").getAsJsonObject();
        String errorMsg = ResponseObserver.getString(caseError, "msg");
        StringBuilder builder = new StringBuilder(errorMsg);
        JsonArray ids;
        if (caseError.has("caseNo")) {
            ids = caseError.get("caseNo").getAsJsonArray();
        } else ids = new JsonArray();

        for (int i = 0; i < ids.size(); i++) {
            JsonElement caseNo = ids.get(i);
            if (caseNo.isJsonPrimitive()) {
                builder.append("\n").append("案件编号:").append(caseNo.getAsString());
            }
        }

        // The title is chosen by keyword. For example, a message containing "冲突" with caseNo
        // ["N1","N2"] shows the conflict title and two "案件编号:" lines under the message.
        String title;
        if (errorMsg.contains("禁止")) {
            title = "案件禁止关联提示";
        } else if (errorMsg.contains("冲突")) {
            title = "案件冲突提示";
        } else title = "提示";
        new DialogBuilder()
                .setTitle(title)
                .setMessage(builder)
                .setPositiveButton(null, null)
                .show(getActivity());
    }

    /**
     * A null name changes nothing. Callers pass null only when the intent list is null or empty,
     * so the loop always has a list to read when it runs.
     */
    private void filterByVarName(String filterName) {
        if (filterName == null)
            return;
        // The hint shows the active name, while the panel lists only that name's non-empty values.
        mSearchView.setHint(filterName);
        List<CaseVarValueBean> varValueBeans = new ArrayList<>();
        for (CaseVarValueBean bean : relatedVarValues) {
            if (filterName.equals(bean.varName) && !TextUtils.isEmpty(bean.varValue))
                varValueBeans.add(bean);
        }
        varValueAdapter.setData(varValueBeans);
    }

    /**
     * Tapping the panel background hides it and the keyboard.
     */
    @OnClick({R.id.btn_batch, R.id.cancel, R.id.relate_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_batch:
                relateSelectedCases();
                break;
            case R.id.cancel:
                // Clears the text first, so a later refresh sees empty input and resets again
                // instead of searching.
                mSearchView.setText("");
                hideSoftInput();
                resetSearch();
                break;
            case R.id.relate_layout:
                mRelateVarView.setVisibility(View.GONE);
                hideSoftInput();
                break;
        }
    }

    /**
     * Clears the adapter's list in place. caseCount then reads the adapter count, and the checked
     * ids are dropped.
     */
    private void resetSearch() {
        caseAdapter.getData().clear();
        caseAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        caseCount = caseAdapter.getItemCount();
        selectedCaseIds.clear();
        updateSelectionCount();
        updateEmptyView();
    }

    /**
     * For example, 3 checked ids and a last page of 10 cases show "已选" with 3 in the default
     * color, then "/10" in light grey.
     */
    private void updateSelectionCount() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("已选");
        int color = ContextCompat.getColor(this, R.color.defaultColor);
        builder.append(VerifyHelper.colorText(String.valueOf(selectedCaseIds.size()), color));
        builder.append(VerifyHelper.colorText("/" + caseCount, Color.LTGRAY));
        mSelectNum.setText(builder);
    }

    /**
     * Checking adds the id of every row now loaded. Unchecking empties the whole set, including
     * ids from earlier results. The rebind redraws each check box from the set.
     */
    private void selectAllCases(boolean checked) {
        if (checked) {
            List<CaseBean> caseBeans = caseAdapter.getData();
            for (CaseBean bean : caseBeans) {
                selectedCaseIds.add(bean.caseId);
            }
        } else {
            selectedCaseIds.clear();
        }
        updateSelectionCount();
        caseAdapter.notifyDataSetChanged();
    }

    /**
     * Removes duplicate names through a HashSet, so the array has no set order. A null varName can
     * appear once.
     */
    private String[] getRelatedVarNames() {
        if (relatedVarValues == null || relatedVarValues.size() == 0)
            return new String[0];

        Set<String> names = new HashSet<>();
        for (CaseVarValueBean bean : relatedVarValues)
            names.add(bean.varName);
        return names.toArray(new String[0]);
    }

    private void updateEmptyView() {
        boolean isEmpty = caseAdapter.isEmpty();
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Rows show a check box driven by selectedCaseIds rather than by view state, so recycled rows
     * redraw correctly.
     */
    public class RelatedCaseAdapter extends BaseAdapter<CaseBean> {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {

            return getLayoutInflater().inflate(R.layout.case_related_item, parent, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox cb = (CheckBox) ActivityNavigator.findView(view, R.id.checkbox);
            Logger.d("onitemclickc..", selectedCaseIds.size());
            CaseBean caseBean = getItem(position);
            cb.setChecked(!selectedCaseIds.contains(caseBean.caseId) || checkCanRelate(caseBean));
        }

        @Override
        public void bindItem(ViewHolder holder, CaseBean bean, final int position) {
            CheckBox cb = (CheckBox) holder.getView(R.id.checkbox);
            TextView tvCaseTag = (TextView) holder.getView(R.id.case_tag);
            ImageView logo = (ImageView) holder.getView(R.id.case_logo);

            // Checks run in order. A case with a sub-account id that the user stores is tagged as
            // a sub-account case. A case where the user is neither the storing user nor the
            // sub-account is tagged as collaboration. Every other case is tagged as created by the
            // user.
            if (!TextUtils.isEmpty(bean.sonUserId) && TextUtils.equals(currentUserId, bean.storageUserId)) {
                logo.setImageResource(R.mipmap.icon_creator);
                tvCaseTag.setText("子账号");
                tvCaseTag.setTextColor(Color.parseColor("#2A81FF"));
            } else if (!TextUtils.equals(currentUserId, bean.storageUserId) && !TextUtils.equals(currentUserId, bean.sonUserId)) {
                logo.setImageResource(R.mipmap.ic_case_group);
                tvCaseTag.setText("协作取证");
                tvCaseTag.setTextColor(0xff768498);
            } else {
                logo.setImageResource(R.mipmap.icon_creator);
                tvCaseTag.setText("我创建的");
                tvCaseTag.setTextColor(Color.parseColor("#2A81FF"));
            }

            cb.setOnCheckedChangeListener(null);
            cb.setChecked(selectedCaseIds.contains(bean.caseId));
            ((TextView) holder.getTextView(R.id.case_name)).setText(bean.caseName);
            ((TextView) holder.getTextView(R.id.case_time)).setText("创建时间：" + bean.getFormatTime2());
            ((TextView) holder.getTextView(R.id.case_no)).setText(bean.caseNo);
            ((TextView) holder.getTextView(R.id.case_sort_time)).setText(bean.getCaseSchedule() == null ? "" : "案件排期：" + bean.caseSchedule);

            cb.setTag(position);
            // The listener reads the case by position when it fires, not from the bound bean.
            // onBindViewHolder removes the listener left over from the view's last binding before
            // it calls setChecked, so that call runs no listener.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                CaseBean bean1 = getItem(position);
                // A blocked case is unchecked again. That nested call re-enters this listener with
                // isChecked false, which removes the id (already absent) and refreshes the count.
                if (isChecked && checkCanRelate(bean1)) {
                    cb.setChecked(false);
                    return;
                }

                if (isChecked) selectedCaseIds.add(bean1.caseId);
                else selectedCaseIds.remove(bean1.caseId);
                updateSelectionCount();
            });
        }

        // 不可关联时提示并返回true
        private boolean checkCanRelate(CaseBean bean1) {
            // Status "3" picks the terminated wording, and any other status picks the other
            // wording. Blocking is checked only when selfCase is false and the case reports
            // isCaseFinish.
            String content = String.format("目标案件%s，无法进行关联", "3".equals(bean1.caseStatus) ? "已终止" : "为取证成功");
            return ToastUtils.showIf(!selfCase && bean1.isCaseFinish(), content);
        }
    }

    /**
     * Rows are the current case's values for the selected name. Tapping one runs a search limited
     * to that field.
     */
    public class RelatedVarAdapter extends BaseAdapter<CaseVarValueBean> {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Each row gets a search icon and a pressed background.
            View view = getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
            TextView tv = (TextView) ActivityNavigator.findView(view, R.id.tv_content);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_main_search, 0, 0, 0);
            tv.setCompoundDrawablePadding(10);
            tv.setBackgroundResource(R.drawable.bg_white_press_selector);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CaseVarValueBean vb = getItem(position);
            // Must be set before searchCases, which compares it with the text to decide whether to
            // send the field limit.
            selectedVarValue = vb;
            mSearchView.setText(vb.varValue);
            hideSoftInput();
            mRelateVarView.setVisibility(View.GONE);
            searchCases(vb.varValue, 1);
        }

        @Override
        public void bindItem(ViewHolder holder, CaseVarValueBean item, int position) {
            TextView tv = holder.getTextView(R.id.tv_content);
            // Shows each row as the variable name and its value, inside a label about the current
            // case.
            tv.setText(String.format("本案件%s：%s", item.varName, item.varValue));
        }
    }

}

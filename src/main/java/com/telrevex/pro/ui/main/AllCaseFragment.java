/*
 * Shows the full case list on top of CaseListFragment: it loads pages from the case API with the
 * current filters, order and hidden-case flag, and keeps the totals and delete-evidence value from
 * each response. A More menu, built on first tap, opens case creation, the hidden-case list, batch
 * upload or batch signing, or turns on multi-select; the shared OK button then confirms moving the
 * selected cases to the hidden list. A filter popup writes its tag values into the inherited
 * filter fields and restarts the refresh. A result from the order picker retitles the screen and
 * reloads from page one.
 */
package com.telrevex.pro.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.cases.HideCaseListActivity;
import com.telrevex.pro.ui.cases.NewCaseActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.cases.upload.UploadFileActivity;

import core.app.dialog.DialogBuilder;
import com.core.dialog.MenuPopup;
import com.app.dialog.FilterPopup;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.util.PermissionHelper;
import com.lib.util.ActivityNavigator;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AllCaseFragment extends CaseListFragment {
    /**
     * Request code for the camera permission asked by the scan action.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Request code whose RESULT_OK result carries orderName and orderId.
     */
    private static final int REQUEST_CODE_ORDER = 2;
    public FilterPopup queryPopup;
    private MenuPopup morePopup;
    /**
     * Whether the filter popup shows its option section; set back to true in each onResume.
     */
    public boolean showQueryOptions = true;

    /**
     * Filled from the delEvid field of the latest list response; the two totals below come from
     * the same response.
     */
    public String delEvidence;
    public int cooperateTotal; //与我相关总数
    public int createTotal; //创建的案件总数

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a logged-in user the fragment hands off to RootActivity and returns before
        // super.onViewCreated, so none of the base list setup runs.
        if (App.getCurrentUser() == null) {
            RootActivity.start(getContext(), 3);
            return;
        }
        super.onViewCreated(view, savedInstanceState);

        TextView btnOk = (TextView) ActivityNavigator.findView(view, R.id.btn_ok);
        // The OK button of the shared selection bar is relabelled for joining hidden cases, which
        // submitSelection carries out.
        btnOk.setText("加入搁置案件");
        // Sets the hidden-case filter sent to getCaseList to "0" before any load.
        filterHideCase = "0";
        setAllCaseTitle();
    }

    private void joinHideCases() {
        // Ids are joined with a leading comma that substring(1) drops: ids 12 and 15 give ",12,15"
        // and then "12,15". An empty selection would make substring(1) throw, so callers must
        // check first, as submitSelection does.
        StringBuilder sb = new StringBuilder();
        for (String caseId : adapter.getSelectedIds()) {
            sb.append(",").append(caseId);
        }
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .addToHiddenCases(sb.substring(1))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject bean) {
                        // On success the selection is cleared and the list reloaded; the loading
                        // view is hidden in onFinish whether or not the call succeeded.
                        ToastUtils.show("已加入搁置案件");
                        adapter.clearSelection();
                        mRefreshLayout.startRefresh();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    @Override
    public void loadCases(final String tag, final int page) {
        ApiClient.create(CaseApi.class)
                .getCaseList(tag, selectedStatusKey, filterCreator, filterRelateOrder, filterApplyGroup,
                        filterReviewExist, orderValue, filterHideCase, page,
                        filterOverdue, filterOverdueSoon, stepFromContent, stepToContent)
                .map(ResponseObserver.transform(apiResponse -> {
                            // The mapping also records delEvid and both totals as a side effect,
                            // so these fields hold the values from the last loaded page; the
                            // totals are read as numbers and cast to int, dropping any fraction.
                            JsonElement element = apiResponse.get("caseList");
                            delEvidence = ResponseObserver.getString(apiResponse, "delEvid");
                            cooperateTotal = (int) ResponseObserver.getDouble(apiResponse, "cooperateTotal"); //与我相关总数
                            createTotal = (int) ResponseObserver.getDouble(apiResponse, "createTotal"); //创建的案件总数
                            return new Gson().fromJson(element, new TypeToken<List<CaseBean>>() {
                            }.getType());
                        })
                )
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<CaseBean>>() {
                    @Override
                    public void onSuccess(List<CaseBean> result) {
                        // currentPage moves only when the page has rows, so an empty page leaves
                        // it at the last page that had data.
                        if (!result.isEmpty()) {
                            currentPage = page;
                        }

                        fillLocalEvidenceCount(result);

                        // The second argument is true for every page after the first.
                        adapter.updateData(result, page > 1);
                    }

                    @Override
                    public void onFinish() {
                        // Both the load-more and pull-refresh indicators are stopped, then the
                        // empty view is updated for the new data.
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefreshing();
                        updateEmptyView();
                    }
                });
    }

    @Override
    public void onScheduleSaved() {
        // Posts event code 27 on the app EventBus; onScheduleRemoved also ends here.
        EventBus.getInstance().post(27);
    }

    @Override
    public void onScheduleRemoved(View view, final int position, CaseBean item) {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .removeSchedule(item.caseId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject bean) {
                        // Once the server removal succeeds, only the item at the original position
                        // is cleared and redrawn instead of reloading the list.
                        adapter.getItem(position).caseSchedule = null;
                        adapter.notifyItemChanged(position);
                        onScheduleSaved();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }


    @Override
    @OnClick({R.id.btn_more, R.id.btn_msg, R.id.btn_query})
    public void onClick(View v) {
        // Clicks after the fragment is detached are ignored, since the branches need the activity.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_more:
                // The menu is built only once, so the admin and user-level checks use the state at
                // the first tap. New case appears for admins or users of level 1; batch signing
                // only for admins.
                if (morePopup == null) {
                    boolean showCreateCase = App.isAdmin()
                            || (App.getCurrentUser() != null && App.getCurrentUser().userLevel == 1);

                    List<MenuPopup.Item> list = new ArrayList<>();
                    if (showCreateCase)
                        list.add(new MenuPopup.Item(R.mipmap.more_add_case, "新建案件"));
                    list.add(new MenuPopup.Item(R.mipmap.more_hide_case, "搁置案件"));
                    list.add(new MenuPopup.Item(R.mipmap.more_join_hide_case, "加入搁置案件"));
                    list.add(new MenuPopup.Item(R.mipmap.more_case_evids_uploud, "批量存证"));
                    if (App.isAdmin()) {
                        list.add(new MenuPopup.Item(R.mipmap.more_batch_sign, "批量签署"));
                    }

                    // The item list is captured so a clicked position maps back to its item, whose
                    // icon id selects the action.
                    morePopup = new MenuPopup(getActivity(), (parent, view, position, id) ->
                            onMoreItemClick(list, parent, view, position, id)
                    ).setItems(list);
                }
                morePopup.show(v);
                break;
            case R.id.btn_msg:
                ActivityNavigator.start(getActivity(), MessageActivity.class);
                break;
            case R.id.btn_query:
                // Any open search is closed before the filter popup appears.
                dismissSearch();
                //弹出搜索子菜单
                if (queryPopup == null) {
                    // Created once; its callback applyQueryTags receives the view carrying the
                    // chosen filter tags.
                    queryPopup = new FilterPopup(getContext(), true,
                            this::applyQueryTags);
                }
                if (showQueryOptions) {
                    queryPopup.setOptionVisibility(View.VISIBLE);
                } else {
                    queryPopup.setOptionVisibility(View.GONE);
                }
                queryPopup.show(v);
                break;
            default:
                super.onClick(v);
        }

    }

    /**
     * 处理更多菜单项点击
     */
    private void onMoreItemClick(List<MenuPopup.Item> options, AdapterView<?> parent, View view, int position, long id) {
        // Actions are keyed by the item's icon resource id rather than by position, so optional
        // entries can be left out without shifting the rest.
        MenuPopup.Item o = options.get(position);
        handleMoreItem(o.iconId);
    }

    private void handleMoreItem(int code) {
        if (getActivity() == null) {
            return;
        }
        switch (code) {
            case R.mipmap.more_add_case: //新增案件
                ActivityNavigator.start(getActivity(), NewCaseActivity.class);
                break;
            case R.mipmap.more_hide_case: //搁置案件
                ActivityNavigator.start(getActivity(), HideCaseListActivity.class);
                break;
            case R.mipmap.more_join_hide_case: //加入搁置案件(多选)
                toggleSelectMode();
                break;
            case R.mipmap.more_scan: //扫一扫
                PermissionHelper.request(this, REQUEST_CODE_PERMISSION, Manifest.permission.CAMERA);
                break;
            case R.mipmap.more_case_evids_uploud: //批量存证
                UploadFileActivity.start(getActivity());
                break;
            case R.mipmap.more_batch_sign: //批量签署
                // Batch signing receives the current order value and the title bar text, which is
                // either the all-cases title or a picked order name.
                MainActivity.startBatchSignRecord(getActivity(), orderValue, getTitleBar().getTitle().toString());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // On a camera grant the QR scanner opens; otherwise a one-button notice dialog is
                // shown.
                if (PermissionHelper.isGranted(permissions, grantResults)) {
                    QrCodeRecognitionActivity.startScanForCase(getActivity(), true, 0);
                } else {
                    new DialogBuilder().setTitle("提示").setMessage("相机限未开启").setSingleButton(null, null).show(getActivity());
                }
                break;
        }
    }

    /**
     * 搜索栏选中子菜单(标签)
     * 设置搜索参数
     */
    private void applyQueryTags(View v) {
        //案件创建人
        filterCreator = v.getTag(R.id.case_creator).toString();
        //是否有关联委托函
        filterRelateOrder = v.getTag(R.id.relate_order).toString();
        //申请租办组筛选
        filterApplyGroup = v.getTag(R.id.case_apply_group).toString();
        //审查类型筛选
        filterReviewExist = v.getTag(R.id.review_is_exist).toString();
        //是否即将逾期
        filterOverdueSoon = v.getTag(R.id.overdue_soon_cb).toString();
        //是否逾期
        filterOverdue = v.getTag(R.id.overdue_cb).toString();

        // Each of the six tags must be set on the view, since toString is called on each without a
        // null check; the refresh then restarts with the new filters.
        mRefreshLayout.startRefresh();
    }

    private void setAllCaseTitle() {
        getTitleBar().setTitle("所有案件");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen shows the filter options again.
        showQueryOptions = true;
    }

    @Override
    public void submitSelection() {
        // With no adapter or no selected ids a toast is shown instead, which keeps joinHideCases
        // from receiving an empty selection.
        if (adapter == null || adapter.getSelectedIds().size() == 0) {
            ToastUtils.show("您没有选择案件");
            return;
        }
        new DialogBuilder()
                .setMessage("确认加入搁置案件当中？")
                .setPositiveButton(null, this::onJoinConfirmed)
                .show(getActivity());
    }

    private void onJoinConfirmed(DialogInterface dialog, int which) {
        joinHideCases();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_ORDER == requestCode && Activity.RESULT_OK == resultCode) {
            // Order names longer than 15 characters are cut to 15 plus "...": a 20-character name
            // shows as 18 characters.
            String orderName = data.getStringExtra("orderName");
            if (null != orderName && orderName.length() > 15)
                orderName = orderName.substring(0, 15) + "...";
            getTitleBar().setTitle(orderName);
            // The picked order id becomes the list filter, then the search is cleared and loading
            // restarts at page 1.
            orderValue = data.getStringExtra("orderId");
            clearSearchAndLoad(1);
        }
    }
}

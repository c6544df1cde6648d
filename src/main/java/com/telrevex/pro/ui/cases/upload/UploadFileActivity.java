/*
 * Shows the current user's evidence grouped by case and drives batch upload, batch delete and
 * remark editing for it. A page-1 reload rebuilds caseList and evidMap from local database rows,
 * then merges server pages of up to 50 cases into the same structures, which are handed to
 * CaseEvidAdapter. The bound UploadFileService reports per-evidence save results and id changes
 * back through UploadListener. While the service is busy, a 500 ms timer keeps repainting the list
 * so progress from getEvidProgress stays current. The adapter's selected-id set is shared by the
 * select-all box, the counter text and the batch actions.
 */
package com.telrevex.pro.ui.cases.upload;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.cases.detail.EvidRemarkActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import common.app.core.ui.cases.adapter.CaseEvidAdapter;
import common.app.core.ui.cases.task.EvidTask;
import core.app.dialog.DialogBuilder;
import common.util.db.DbSession;
import com.lib.util.PermissionHelper;
import com.zenvatro.util.ViewUtils;
import com.zenvatro.log.Logger;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import common.util.NetworkUtils;
import helper.util.SpUtils;
import common.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UploadFileActivity extends BaseActivity
        implements UploadFileService.UploadListener {

    /**
     * Re-enables the select-all box after the delayed message that onClick posts. It holds the
     * activity only weakly, so a pending message does not keep a finished activity in memory.
     */
    public static class ResetHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public ResetHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            UploadFileActivity activity = (UploadFileActivity) activityRef.get();
            // The activity may already be collected, or its views not bound, by the time the
            // message arrives.
            if (activity != null && activity.mSelectAll != null) {
                activity.mSelectAll.setClickable(true);
            }
        }
    }

    /**
     * Created at the end of initView; the select-all branch of onClick uses it.
     */
    private ResetHandler handler;

    /**
     * SINGLE_TOP reuses an instance that is already on top instead of stacking a second list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UploadFileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.expand_list_view)
    public ExpandableListView mListView;

    @BindView(R.id.btn_group)
    public TextView mBtnGroup;

    @BindView(R.id.btn_batch)
    public TextView mBtnBatch;

    @BindView(R.id.select_num)
    public TextView mSelectNum;

    @BindView(R.id.btn_select_all)
    public CheckBox mSelectAll;

    @BindView(R.id.line_gradient)
    public View mLine;

    private CaseEvidAdapter adapter;

    /**
     * Non-null only while the repaint interval runs; startTimer and onUploadFinished both test it.
     */
    private Disposable timerSubscription;

    /**
     * Null until the service connects and after it disconnects, so every caller checks it first.
     */
    private UploadFileService uploadService;

    /**
     * Last page that returned at least one case; onLoadMore asks for the page after it.
     */
    private int pageNum = 1;
    /**
     * Set by reload and cleared in the load's onFinish, so a refresh during a running request is
     * ignored.
     */
    private boolean loading;

    /**
     * caseList and evidMap are passed to the adapter and changed in place by the loaders, save
     * callbacks and deletes; each entry in caseList should have a non-empty list in evidMap under
     * its caseId.
     */
    private List<CaseBean> caseList = new ArrayList<>();
    private Map<String, List<EvidBean>> evidMap = new HashMap<>();
    /**
     * Local rows plus server evidence merged so far; updateSelectInfo compares the selection count
     * with it.
     */
    private int totalEvids;
    private boolean deleteMode;

    @Override public ServiceConnection createServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is assumed to be the service's LocalBinder, which gives direct access
                // to the running UploadFileService.
                UploadFileService.LocalBinder binder = (UploadFileService.LocalBinder) service;

                uploadService = binder.getService();
                uploadService.setListener(UploadFileActivity.this);

                // The timer can only start once the service is known; startTimer returns at once
                // if the service is idle.
                startTimer();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the listener so the service stops calling into this activity.
                if (uploadService != null) {
                    uploadService.setListener(null);
                }
                uploadService = null;
            }
        };
    }

    @Override public Class<? extends Service> getServiceClass() {
        return UploadFileService.class;
    }

    @Override public int getLayoutId() {

        // Asks for storage read permission (request code 0) before the layout is returned for
        // inflation.
        PermissionHelper.request(this, 0, Manifest.permission.READ_EXTERNAL_STORAGE);

        return R.layout.upload_file_activity;
    }

    @Override public void initView(Bundle savedInstanceState) {
        // Keeps the screen on while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initTitleBar();

        mEmptyView.setText("暂无证据");

        setDeleteMode(false);

        // Load-more stays off until a server page comes back full (50 cases).
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                reload(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

                reload(pageNum + 1);
            }
        });
        mListView.setNestedScrollingEnabled(false);
        mListView.setAdapter(adapter = new CaseEvidAdapter(this));
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));

        adapter.setOnSelectChangedListener(this::updateSelectInfo);

        // Triggers onRefresh and with it reload(1), so the first data load starts here.
        mRefreshLayout.startRefresh();

        // 移动提示
        int networkType = NetworkUtils.getNetworkType(this);
        int showTips;
        // A network type of 1 forces showTips to 2, which hides the tips view whatever is stored;
        // otherwise the stored "use_mobile_network" value decides, and only a value of 1 shows it.
        if (networkType == 1) {

            showTips = 2;
        } else {
            showTips = SpUtils.getInt("file_common", "use_mobile_network", 0);
        }
        ViewUtils.find(this, R.id.tvTips).setVisibility(showTips == 1 ? View.VISIBLE : View.GONE);

        handler = new ResetHandler(this);
    }

    @Override
    public void onEvent(int msgType, Object obj) {
        // Any of these four event types rebuilds the list from page 1.
        if (msgType == 28 || msgType == 30
                || msgType == 14 || msgType == 10) {

            reload(1);
        }
    }

    @Override
    public void onRightClick(View view) {
        setDeleteMode(!deleteMode);
    }

    @Override
    public void onTitleClick(View view) {
        // The pause prompt is offered only while the service is bound and busy.
        if (uploadService != null && !uploadService.isIdle()) {
            new DialogBuilder()
                    .setTitle("提示")
                    .setMessage("是否暂停正在进行的存证操作")
                    .setPositiveButton(null, this::onPauseClicked)
                    .show(getActivity());
        }
    }

    @Override public void onBackPressed() {
        // With no bound service or nothing in progress, back closes the screen at once; otherwise
        // the user chooses in a dialog.
        if (uploadService == null || uploadService.isIdle()) {

            finish();
            return;
        }

        // The negative button finishes the activity; the positive one passes no listener.
        new DialogBuilder()
                .setTitle("证据存证")
                .setMessage("当前有证据在存证中，是否继续存证？")
                .setNegativeButton("后台存证", this::onBackgroundClicked)
                .setPositiveButton("继续存证", null)
                .show(this);
    }

    private void onBackgroundClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void reload(int page) {

        // Drops the request while another load is in flight; the refresh layout's own spinner is
        // finished by the running load.
        if (loading) {
            return;
        }
        loading = true;

        // Page 1 discards all merged data and restarts from the local database, so earlier server
        // pages are dropped too.
        if (page == 1) {
            List<EvidBean> list = queryLocalEvids();

            // A null result from queryLocalEvids counts as zero rows.
            totalEvids = list != null ? list.size() : 0;

            buildCaseList(list);
            adapter.setData(caseList, evidMap);

            // 删除不存在的z证据
            removeUnselected();

            updateEmptyView();
            updateSelectInfo();
        }

        // Local rows are shown before the server answers; the server page is then merged on top.
        loadCases(page);
    }

    private void loadCases(int page) {
        CaseApi api = ApiClient.create(CaseApi.class);
        // Requests up to 50 cases per page; load-more is enabled only when a page is full.
        api.getCaseEvidList(page, 50)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override public void onSuccess(JsonObject resp) {

                        // A response without "caseList" leaves the merged data as it was, but
                        // onFinish still resets the loading state.
                        if (resp == null || !resp.has("caseList")) {

                            return;
                        }

                        JsonArray caseArray = resp.get("caseList").getAsJsonArray();
                        int caseSize = caseArray.size();
                        int evidSize = 0;

                        Gson gson = new Gson();
                        for (int i = 0; i < caseSize; i++) {

                            JsonObject caseResp = caseArray.get(i).getAsJsonObject();
                            JsonObject caseInfoResp = caseResp.getAsJsonObject("caseInfo");
                            CaseBean caseBean = new Gson().fromJson(caseInfoResp, CaseBean.class);
                            // Looks up evidence already held for this case, which may come from
                            // local rows or an earlier page.
                            List<EvidBean> cacheList = evidMap.get(caseBean.caseId);

                            List<EvidBean> webEvids = gson.fromJson(caseResp.get("evidList"),
                                    new TypeToken<List<EvidBean>>(){}.getType());

                            // 更新新的caseName
                            if (caseList.size() > 0) {
                                // The name from the server replaces the name copied from the local
                                // rows for every matching case, even when the server sends no
                                // evidence for it.
                                for (CaseBean beanCache : caseList) {
                                    if (beanCache.caseId.equals(caseBean.caseId)) {
                                        beanCache.caseName = caseBean.caseName;
                                    }
                                }

                            }

                            // Cases with no server evidence are not added to caseList, keeping
                            // each shown case non-empty.
                            if (webEvids == null || webEvids.size() == 0) {

                                continue;
                            }

                            // A case seen for the first time adopts the server list as its own; a
                            // known case appends to its existing list.
                            if (cacheList == null) {

                                caseList.add(caseBean);

                                evidMap.put(caseBean.caseId, webEvids);
                                cacheList = webEvids;
                            } else {
                                // Duplicate evidence ids are not filtered here, so the same item
                                // from two sources appears twice.
                                cacheList.addAll(webEvids);
                            }
                            evidSize += webEvids.size();

                            // Sorts the case's evidence by obtainTime text, newest first, so index
                            // 0 is the latest; afterwards caseList is sorted by that first entry,
                            // newest case first.
                            Collections.sort(cacheList, (o1, o2) -> o2.getObtainTime().compareTo(o1.getObtainTime()));
                        }

                        // 按时间 排序列表
                        Collections.sort(caseList, (o1, o2) -> compareCases(o1, o2));

                        adapter.setData(caseList, evidMap);

                        // pageNum advances only when the page returned cases; e.g. an empty page 3
                        // leaves pageNum at 2, so the next load-more asks for page 3 again.
                        pageNum = caseSize > 0 ? page : pageNum;
                        totalEvids += evidSize;

                        // A full page of 50 cases means there may be more; fewer switches
                        // load-more off.
                        mRefreshLayout.setEnableLoadmore(caseSize >= 50);

                        // Drops selected ids whose evidence is no longer present after the merge.
                        removeUnselected();
                    }

                    private int compareCases(CaseBean o1, CaseBean o2) {
                        // Cases with no evidence yield "" and sort last, since "" compares lower
                        // than any non-empty time.
                        return getLatestObtainTime(o2.caseId).compareTo(getLatestObtainTime(o1.caseId));
                    }

                    // Runs after the request ends, so every group is expanded and both spinners
                    // stop after each load.
                    @Override public void onFinish() {
                        super.onFinish();
                        loading = false;

                        expandAllGroups();
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();

                        updateEmptyView();
                        updateSelectInfo();
                    }
                });
    }

    private void expandAllGroups() {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * Reads index 0 of the case's list, which is the newest only once the list has been sorted by
     * obtainTime descending.
     */
    private String getLatestObtainTime(String caseId) {
        List<EvidBean> beans = evidMap.get(caseId);
        if (beans == null || beans.size() <= 0) {
            return "";
        }
        return beans.get(0).getObtainTime();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The repaint interval is cancelled when the window detaches so it does not keep firing.
        stopTimer();
    }

    /**
     * Failure text the service holds for this evidence, or null while no service is bound.
     */
    public String getEvidTips(String evidID) {
        if (uploadService == null) {
            return null;
        }
        return uploadService.getFailReason(evidID);
    }

    /**
     * Progress value from the service; 0 while no service is bound.
     */
    public int getEvidProgress(String evidId, boolean isSingleEvid) {
        if (uploadService == null) {
            return 0;
        }
        return uploadService.getProgress(evidId, isSingleEvid);
    }

    @Override
    public void onSaveResult(String mergeCode, String evidID, boolean success) {
        Logger.logInfo("merge success:", success, mergeCode, evidID);
        for (Iterator<Map.Entry<String, List<EvidBean>>> it = evidMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, List<EvidBean>> entry = it.next();

            List<EvidBean> list = entry.getValue();

            for (EvidBean bean : list) {
                if (!TextUtils.equals(mergeCode, bean.evidId)) {
                    continue;
                }

                if (!success) {
                    bean.evidStatus = 8;

                    adapter.notifyDataSetChanged();
                    return;
                }

                list.remove(bean);
                if (list.size() == 0) {
                    // Removing the last bean of a case drops the whole group from evidMap and
                    // caseList, keeping the no-empty-case rule.
                    it.remove();
                    for (Iterator<CaseBean> caseIt = caseList.iterator(); caseIt.hasNext();) {
                        if (TextUtils.equals(caseIt.next().caseId, bean.caseId)) {
                            caseIt.remove();
                        }
                    }
                }
                // Keeps the select-all test in step with the shrinking list, e.g. 5 items with 5
                // selected become 4 with 4 selected and the box stays checked.
                --totalEvids;

                adapter.getSelectedIds().remove(bean.evidId);

                adapter.notifyDataSetChanged();
                updateSelectInfo();
                updateEmptyView();

                // After each successful save, checks whether the service has gone idle so the
                // timer can stop.
                onUploadFinished();
                return;
            }
        }
    }

    @Override
    public void onEvidIdChanged(String mergeCode, String evidID) {

        for (Map.Entry<String, List<EvidBean>> entry : evidMap.entrySet()) {
            for (EvidBean bean : entry.getValue()) {
                if (TextUtils.equals(mergeCode, bean.evidId)) {
                    bean.evidId = evidID;
                    return;
                }
            }
        }
    }

    /**
     * Acts only when the service is bound, idle and a timer is held; it then stops the timer and
     * posts event 5.
     */
    private void onUploadFinished() {
        if (uploadService == null) {
            return;
        }
        if (!uploadService.isIdle()) {
            return;
        }
        if (timerSubscription == null) {
            return;
        }

        stopTimer();

        Logger.log("upload finish bus event");
        EventBus.getInstance().post(5);
    }

    /**
     * Repaints every visible row so progress values are read again from the service.
     */
    private void onTimerTick(Long aLong) throws Exception {
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing to animate while the service is idle; an existing subscription is reused rather than
     * doubled.
     */
    private void startTimer() {
        if (uploadService == null || uploadService.isIdle()) {
            return;
        }
        if (timerSubscription != null) {
            return;
        }

        // Interval ticks arrive on a background scheduler and are moved to the main thread before
        // touching the adapter.
        timerSubscription = Observable.interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
    }

    private void stopTimer() {
        // Stores whatever EventBus.dispose returns; startTimer creates a new interval only when
        // this field is null.
        timerSubscription = EventBus.dispose(timerSubscription);

        Logger.log("stop interval");
    }

    @OnClick({R.id.btn_select_all, R.id.btn_batch, R.id.btn_group})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                // The box is locked until ResetHandler re-enables it 1000 ms later, so quick
                // repeated taps are ignored while the selection is rebuilt.
                mSelectAll.setClickable(false);

                // By the time onClick runs the CheckBox has already toggled, so checked means the
                // user asked to select everything.
                if (mSelectAll.isChecked()) {
                    for (Map.Entry<String, List<EvidBean>> entry : evidMap.entrySet()) {

                        adapter.selectAll(entry.getValue());
                    }
                } else {
                    adapter.getSelectedIds().clear();
                }
                updateSelectInfo();
                adapter.notifyDataSetChanged();

                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case R.id.btn_group:

                // Remark editing needs at least one selected item.
                if (adapter.getSelectedIds().size() <= 0) {
                    ToastUtils.show("您没有选择证据");
                    return;
                }

                openRemarkEdit();

                break;
            case R.id.btn_batch:

                // The same button deletes in delete mode and batch-uploads otherwise; only
                // deletion checks for an empty selection here.
                if (deleteMode) {
                    if (adapter.getSelectedIds().size() <= 0) {
                        ToastUtils.show("您没有选择证据");
                        return;
                    }
                    confirmBatchDelete();
                } else {
                    batchUpload();
                }
                break;
        }
    }

    /**
     * Splits the selection into beans that are local or web, passed as objects, and every other
     * id, passed as a comma list. E.g. selected {a,b,c} with only a local gives localEvids [a] and
     * ids ",b,c", sent as "b,c".
     */
    private void openRemarkEdit() {

        ArrayList<EvidBean> localEvids = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        boolean find;

        for (String evidId : adapter.getSelectedIds()) {
            find = false;
            for (Map.Entry<String, List<EvidBean>> entry : evidMap.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (EvidBean bean : entry.getValue()) {
                    // An id whose bean is neither local nor web leaves find false, so it ends up
                    // in the id list.
                    if (evidId.equals(bean.evidId) && (bean.isLocalEvid() || bean.isWeb())) {

                        localEvids.add(bean);
                        find = true;
                        break;
                    }
                }
                if (find) {
                    break;
                }
            }

            if (!find) {
                ids.append(",").append(evidId);
            }
        }

        // Trims the leading comma; with no remote ids an empty string is passed.
        EvidRemarkActivity.startRemarkEditForEvids(getActivity(), ids.length() > 1 ? ids.substring(1) : "", localEvids);
    }

    /**
     * Switches the batch button and title text between delete and upload modes, then recolours the
     * selection counter.
     */
    private void setDeleteMode(boolean batchDelete) {
        deleteMode = batchDelete;
        if (batchDelete) {
            mBtnBatch.setText("删除");
            mBtnBatch.setBackgroundResource(R.drawable.round_red_border_white);
            mBtnBatch.setTextColor(0xfffd5451);
            getTitleBar().setRightText("完成");
        } else {
            mBtnBatch.setText("批量存证");
            mBtnBatch.setBackgroundResource(R.drawable.round_blue_btn);
            mBtnBatch.setTextColor(0xffffffff);
            getTitleBar().setRightText("删除");
        }

        updateSelectInfo();
    }

    private void onDeleteClicked(DialogInterface dialog, int which) {
        deleteSelected();
    }

    private void onPauseClicked(DialogInterface dialog, int which) {
        if (uploadService != null) {
            uploadService.stopUpload();
            // Reloads from page 1 so the list reflects the state after the service was stopped.
            reload(1);
        }
    }

    /**
     * Removes selected evidence in one database transaction, cancelling any running task for each,
     * and collects the web or local ids per case for a server delete.
     */
    private void deleteSelected() {
        if (App.getDb() == null || adapter == null) {
            return;
        }

        // The adapter's live set is read here; it is cleared only after the delete finishes.
        Set<String> selectSet = adapter.getSelectedIds();
        JsonArray arrays = new JsonArray();
        DbSession dbSession = App.getDb();

        boolean deleteLocal = false;
        dbSession.beginTransaction();
        for (Map.Entry<String, List<EvidBean>> entry : evidMap.entrySet()) {
            StringBuilder sb = new StringBuilder();

            for (EvidBean bean : entry.getValue()) {
                if (selectSet.contains(bean.evidId)) {
                    // Only web or local evidence is listed for the server call; every selected
                    // bean is still deleted from the database.
                    if (bean.isWeb() || bean.isLocalEvid()) {
                        sb.append(",").append(bean.evidId);
                    }

                    EvidTask task = EvidTask.find(bean);
                    if (task != null) {
                        task.cancel();
                    }

                    dbSession.delete(EvidBean.class, bean.evidId);

                    // Records that at least one non-web item was removed, which decides the
                    // local-success toast.
                    if (!deleteLocal && !bean.isWeb()) {
                        deleteLocal = true;
                    }
                }
            }
            // Adds one entry per case with selections, e.g. {"caseId":"c1","evidIds":"e1,e2"}.
            if (sb.length() > 0) {
                JsonObject resp = new JsonObject();
                resp.addProperty("caseId", entry.getKey());
                resp.addProperty("evidIds", sb.substring(1));
                arrays.add(resp);
            }
        }
        dbSession.setTransactionSuccessful();
        dbSession.endTransaction();

        // With server ids to delete, the mode and selection reset happen in deleteRemote's
        // onFinish; otherwise they happen here.
        if (arrays.size() > 0) {
            if (deleteLocal) {
                ToastUtils.show("本地证据删除成功");
            }

            deleteRemote(arrays);
        } else {
            ToastUtils.show("删除成功");
            setDeleteMode(false);
            adapter.getSelectedIds().clear();

            // Type 28 is one of the types onEvent answers with reload(1).
            EventBus.getInstance().post(28);
        }
    }

    /**
     * Sends all per-case id lists in one request under "evidList".
     */
    private void deleteRemote(JsonArray dataArrays) {
        JsonObject param = new JsonObject();
        param.add("evidList", dataArrays);

        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class).deleteEvids(param)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override public void onSuccess(JsonObject resp) {

                        String rc = ResponseObserver.getString(resp, "resultDesc");

                        ToastUtils.show(TextUtils.isEmpty(rc) ? "删除成功" : rc);
                    }

                    // The spinner is hidden and delete mode left after the request ends, and event
                    // 28 is posted.
                    @Override public void onFinish() {
                        hideLoading();

                        setDeleteMode(false);

                        adapter.getSelectedIds().clear();
                        EventBus.getInstance().post(28);
                    }
                });
    }

    /**
     * The actual delete runs only from the positive button.
     */
    private void confirmBatchDelete() {
        new DialogBuilder()
                .setTitle("证据删除")
                .setMessage("删除后将从案件中删除证据，无法找回！确定批量删除证据吗？")
                .setPositiveButton(null, this::onDeleteClicked)
                .show(UploadFileActivity.this);
    }

    /**
     * Collects selected beans plus any bean with status 99912 or 9997, checks each involved case
     * with the server, and submits only if no case is flagged.
     */
    private void batchUpload() {

        showLoading(getString(R.string.loading));

        Set<String> selectSet = adapter.getSelectedIds();
        List<EvidBean> selectList = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        boolean find;
        for (Map.Entry<String, List<EvidBean>> entry : evidMap.entrySet()) {
            find = false;

            for (EvidBean bean : entry.getValue()) {
                // Beans with these two statuses join the batch even when not selected.
                if (selectSet.contains(bean.evidId)
                        || bean.evidStatus == 99912
                        || bean.evidStatus == 9997) {

                    find = true;
                    selectList.add(bean);
                }
            }

            // Records each case once, however many of its beans were collected.
            if (find) {
                ids.append(",").append(entry.getKey());
            }
        }

        // An empty batch never calls the server, and the ids string below has at least one entry.
        if (selectList.isEmpty()) {
            hideLoading();

            ToastUtils.show("您没有选择证据");
            return;
        }

        // Drops the leading comma from the case-id list, e.g. ",c1,c2" becomes "c1,c2".
        ApiClient.create(CaseApi.class)
                .checkArrearage(ids.substring(1))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonArray>() {
                    @Override public void onSuccess(JsonArray arrays) {

                        hideLoading();

                        int size = arrays.size();
                        boolean enough = true;
                        String caseId;
                        for (int i = 0; i<size; ++i) {
                            JsonObject each = (JsonObject) arrays.get(i);

                            caseId = ResponseObserver.getString(each, "caseId");

                            // A flagged case marks all its collected beans as failed; any flagged
                            // case stops the whole batch.
                            if (ResponseObserver.getBoolean(each, "arrearage")) {

                                markCaseInsufficient(caseId, selectList);

                                enough = false;
                            }
                        }

                        // Nothing is written to the database or sent to the service when a case is
                        // flagged.
                        if (!enough) { // 余额不足存证失败
                            ToastUtils.show("余额不足，不支持上传");

                            adapter.notifyDataSetChanged();
                            return;
                        }

                        // caseSize counts the entries the server returned, not the cases collected
                        // locally.
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("caseSize", String.valueOf(size));
                        eventMap.put("evidSize", String.valueOf(selectList.size()));
                        MobclickAgent.onEvent(getActivity(), "batch_cun", eventMap);

                        submitSelected(selectList);
                    }

                    @Override public void onFinish() {
                        super.onFinish();

                        hideLoading();
                    }
                });
    }

    /**
     * Gives each collected bean of the case status 8 and reports the failure to the service when
     * it is bound.
     */
    private void markCaseInsufficient(String caseId, List<EvidBean> selectList) {
        for (EvidBean bean : selectList) {
            if (TextUtils.equals(caseId, bean.caseId)) {
                bean.evidStatus = 8;

                if (uploadService != null) {
                    uploadService.markUploadFailed(bean.evidId, null, "余额不足");
                }
            }
        }
    }

    /**
     * Marks every bean as status 99912, writes that to the database, then resumes the service so
     * it picks them up.
     */
    private void submitSelected(List<EvidBean> selectList) {

        DbSession dbSession = App.getDb();

        // Without the database, adapter or service the batch is dropped after logging which one
        // was missing.
        if (dbSession == null || adapter == null || uploadService == null) {
            Logger.logValues("http select upload fail by null ", dbSession == null, adapter == null, uploadService == null);
            return;
        }

        // The button is disabled while the transaction runs and enabled again afterwards.
        mBtnBatch.setEnabled(false);
        dbSession.beginTransaction();

        for (EvidBean evidBean : selectList) {
            Logger.logValues("http select upload evidId ", evidBean.evidId);
            evidBean.evidStatus = 99912; // 正在存证
            ContentValues values = new ContentValues();
            values.put("evidenceStatus", evidBean.evidStatus);

            // Web beans are written as whole rows with a start time; other beans only get their
            // status column updated.
            if (evidBean.isWeb()) { // web
                evidBean.setStartTimeByCreate();
                dbSession.save(new EvidBean[]{evidBean});
            } else {
                dbSession.update(EvidBean.class, values, "evidenceId=?", new String[]{evidBean.evidId});
            }

        }

        dbSession.setTransactionSuccessful();
        dbSession.endTransaction();

        // The service is resumed only after the transaction is committed, so it sees the new
        // statuses.
        uploadService.resumeUpload();

        mBtnBatch.setEnabled(true);
        adapter.getSelectedIds().clear();

        ToastUtils.show("提交成功");

        updateSelectInfo();
        startTimer();

        Logger.log("http select upload submit");
    }

    /**
     * Shows "已选", the selected count and "/total", e.g. 2 of 5 gives "已选2/5" with the 2 in the
     * mode colour.
     */
    private void updateSelectInfo() {
        int num = adapter != null ? adapter.getSelectedIds().size() : 0;
        int color = ContextCompat.getColor(this, deleteMode ? R.color.delete_bg : R.color.btn_default_color);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("已选");
        ssb.append(VerifyHelper.colorText(String.valueOf(num), color));
        ssb.append(VerifyHelper.colorText("/" + totalEvids, Color.LTGRAY));
        mSelectNum.setText(ssb);

        // Checked only when something is selected and every item is, e.g. 0 of 0 stays unchecked.
        mSelectAll.setChecked(num > 0 && num == totalEvids);
        ((View)mSelectAll.getParent()).setVisibility(totalEvids == 0 ? View.GONE : View.VISIBLE);

        mLine.setVisibility(totalEvids == 0 ? View.GONE : View.VISIBLE);
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Groups database rows into cases. It relies on the query's "caseId desc" order so that rows
     * of one case are adjacent; a new CaseBean starts whenever caseId differs from the previous
     * row.
     */
    private void buildCaseList(List<EvidBean> list) {
        caseList.clear();
        evidMap.clear();

        int size = list != null ? list.size() : 0;
        if (size == 0) {

            return;
        }

        boolean hasUploadEvid = false;

        for (int i = 0; i < size; i++) {
            EvidBean bean = list.get(i);
            // Takes the case name from the first row of each group.
            if (i == 0 || !TextUtils.equals(bean.caseId, list.get(i - 1).caseId)) {

                CaseBean caseBean = new CaseBean();
                caseBean.caseId = bean.caseId;
                caseBean.caseName = bean.caseName;

                caseList.add(caseBean);
            }

            // Keeps the database order within a case, which is createTime descending.
            List<EvidBean> evidArray = evidMap.get(bean.caseId);
            if (evidArray == null) {
                evidArray = new ArrayList<>();
                evidArray.add(bean);

                evidMap.put(bean.caseId, evidArray);
            } else {
                evidArray.add(bean);
            }

            // Any row with status 99912 or 9997 starts the repaint timer after grouping.
            if (!hasUploadEvid && (bean.evidStatus == 99912 || bean.evidStatus == 9997)) {
                hasUploadEvid = true;
            }
        }

        if (hasUploadEvid) {
            startTimer();
        }

        // Each list here is ordered by createTime, so its index 0 is the newest created item, not
        // necessarily the latest obtainTime.
        Collections.sort(caseList, (o1, o2) -> compareByObtainTime(o1, o2));
    }

    private int compareByObtainTime(CaseBean o1, CaseBean o2) {
        return getLatestObtainTime(o2.caseId).compareTo(getLatestObtainTime(o1.caseId));
    }

    /**
     * Returns null without a signed-in user or database; otherwise every row for that user.
     */
    private List<EvidBean> queryLocalEvids() {
        UserBean userBean = App.getCurrentUser();
        if (userBean == null || App.getDb() == null) {
            return null;
        }
        // The ORDER BY is appended to the WHERE clause, so buildCaseList receives rows grouped by
        // case.
        String whereClause = "userId=? order by caseId desc,createTime desc";
        Logger.logValues("query sql whereClause:", whereClause);
        return App.getDb().query(EvidBean.class, whereClause, new String[]{userBean.userId});
    }

    /**
     * Drops every selected id that no longer matches any evidence in evidMap, so counts and batch
     * actions use only listed items.
     */
    private void removeUnselected() {
        Set<String> selectedIds = adapter.getSelectedIds();
        if (selectedIds.size() == 0) {

            return;
        }
        for (Iterator<String> it = selectedIds.iterator(); it.hasNext();) {

            String evid = it.next();
            boolean notFound = true;

            for (Map.Entry<String, List<EvidBean>> entry : evidMap.entrySet()) {
                List<EvidBean> list = entry.getValue();
                if (list == null || list.size() == 0) {
                    continue;
                }
                for (EvidBean e : list) {
                    if (TextUtils.equals(e.evidId, evid)) {
                        notFound = false;
                        break;
                    }
                }

                if (!notFound) {
                    break;
                }
            }

            // Removing through the iterator is what lets the shared set shrink during the loop.
            if (notFound) {
                it.remove();
            }
        }
    }

    /**
     * Resets the evidence's database status to 0 and, when the service is bound, removes the item
     * from it.
     */
    public void resetEvid(String evidid) {
        ContentValues values = new ContentValues();
        values.put("evidenceStatus", 0);
        App.getDb().update(EvidBean.class, values, "evidenceId=?", new String[]{evidid});
        if (uploadService != null) {
            uploadService.removeEvid(evidid);
        }
    }
}

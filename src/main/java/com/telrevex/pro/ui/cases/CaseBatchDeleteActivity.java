/*
 * Shows a case's evidence list with checkboxes so the user can pick up to 100 items and delete
 * them in one batch. loadEvidPage builds the list: page 1 first fills the adapter from a local
 * database query, then each server page is appended after dropping items that are neither saved to
 * server nor web. Selection lives in selectedEvidIds and passes through trySelectEvid, while
 * totalCount, listCount, removedCount and serverTotal feed the "selected/total" label. On confirm,
 * deleteSelectedEvids deletes local-only items at once, sends the rest as one comma-joined id
 * string to the batch delete API, and restoreUi then reloads the list. If anything was deleted,
 * onDestroy posts two events on the event bus.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.reactivex.ObservableSource;

import helper.image.ThumbLoader;
import common.util.FormatUtils;
import helper.util.NotifyUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import shared.app.ui.activity.evid.detail.EvidSelector;
import com.common.adapter.ViewHolder;
import app.common.adapter.BaseAdapter;
import common.util.log.LogUtil;
import binder.internal.ViewFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 案件批量删除证据
 */
public class CaseBatchDeleteActivity extends BaseActivity {
    /**
     * These view fields are assigned by the CaseBatchDeleteActivity_ViewBinding constructor and
     * set back to null by its unbind.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;

    /**
     * The checkbox both shows the select-all state, which updateSelectInfo sets, and triggers
     * onClick when tapped.
     */
    @BindView(R.id.btn_select_all)
    public CheckBox mSelectAll;
    @BindView(R.id.select_num)
    public TextView mSelectNum;
    @BindView(R.id.btn_batch)
    public TextView mBtnBatch;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    private String caseId;
    private String mainUserId;
    private String sonUserId;
    /**
     * The last page number whose server response held any items; load-more asks for pageNum + 1.
     */
    private int pageNum;
    private EvidAdapter adapter;
    /**
     * Ids of the checked rows, held to at most 100 by trySelectEvid and emptied by
     * collectDeletableEvids before each delete request.
     */
    private Set<String> selectedEvidIds = new HashSet<>();
    /**
     * Items sent to the server in the current request; they are deleted locally only after the
     * server reports success.
     */
    private List<EvidBean> deletedEvids = new ArrayList<>();

    /**
     * The count after the slash in the label, set to listCount + serverTotal - removedCount and
     * then lowered per deleted item. For example, 3 local rows, a server total of 10 and 2
     * filtered rows give 11.
     */
    private int totalCount;
    private int listCount;
    /**
     * Server rows dropped by the upload filter; reset on each page-1 load and summed across
     * load-more pages.
     */
    private int removedCount;
    /**
     * The "total" field of the most recent server page response.
     */
    private int serverTotal;
    /**
     * Set once any deletion happens, so that onDestroy notifies other listeners.
     */
    private boolean hasDeleted;
    /**
     * Null when the starter passed no list, and in that case trySelectEvid skips the flow-ended
     * check.
     */
    private ArrayList<String> unFinishedFlowIds;

    /**
     * The filter step on the main thread. An empty id string means every selected item was
     * local-only and already deleted, so it shows success, reloads through restoreUi and ends the
     * chain before any network call.
     */
    private boolean checkEvidIdsNotEmpty(String ids) throws Exception {
        if (TextUtils.isEmpty(ids)) {
            ToastUtils.show("删除成功");
            restoreUi();
            return false;
        }
        return true;
    }

    /**
     * Builds {"evidList":[{"caseId":..., "evidIds":"a,b"}]}, so one request carries every
     * server-side id for this case.
     */
    private ObservableSource buildDeleteRequest(String ids) throws Exception {
        JsonArray list = new JsonArray();
        JsonObject body = new JsonObject();
        body.addProperty("caseId", caseId);
        body.addProperty("evidIds", ids);
        list.add(body);
        body = new JsonObject();
        body.add("evidList", list);
        return ApiClient.create(CaseApi.class).batchDeleteEvid(body);
    }

    /**
     * Stores the response total in serverTotal as a side effect, then converts the evidList array
     * to EvidBean objects for the map step of loadEvidPage.
     */
    private Object parseEvidList(JsonObject body) throws Exception {
        JsonElement cdata = body.get("evidList");
        serverTotal = (int) ResponseObserver.getDouble(body, "total");
        return new Gson().fromJson(cdata, new TypeToken<List<EvidBean>>() {
        }.getType());
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedEvids();
    }

    /**
     * Page 1 replaces the adapter data with the local query and resets removedCount before the
     * server request; later pages only append server results.
     */
    private void loadEvidPage(int pageNum) {
        if (pageNum == 1) {
            List<EvidBean> list = queryCaseEvids();
            adapter.setData(list);
            listCount = adapter.getItemCount();
            removedCount = 0;
        }
        ApiClient.create(CaseApi.class).getCaseEvidList(caseId, "1", pageNum)
                .map(ResponseObserver.transform(this::parseEvidList))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<EvidBean>>() {

                    @Override
                    public void onSuccess(List<EvidBean> body) {
                        if (body == null) return;
                        // Taken before filtering, so the page-advance check below uses the
                        // server's item count and not the filtered count.
                        int received = body.size();
                        for (int i = 0; i < body.size(); ++i) {
                            EvidBean bean = body.get(i);
                            // 过滤掉未上传的证据
                            if (!bean.isSaveToServer() && !bean.isWeb()) {
                                // Removes the item in place and steps i back, so the element that
                                // shifts into slot i is still checked.
                                body.remove(i);
                                i--;
                                removedCount++;
                            }
                        }
                        // The page number advances when the server returned any items, even if
                        // all of them were filtered out.
                        if (received > 0) {
                            CaseBatchDeleteActivity.this.pageNum = pageNum;
                        }
                        // Appended after the existing rows, so local rows come first and server
                        // pages follow in order.
                        adapter.addData(body);
                    }

                    @Override
                    public void onFinish() {
                        // Recomputed whenever a load finishes, which replaces any decrements made
                        // after a delete once restoreUi's reload completes. For example, 3 local
                        // rows, serverTotal 10 and removedCount 2 give 11.
                        totalCount = listCount + serverTotal - removedCount;
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();

                        updateEmptyView();
                        updateSelectInfo();
                    }
                });
    }

    /**
     * The flow id list goes into the intent only when it is non-null, so initView reads null
     * otherwise.
     */
    public static void start(Activity ac, String caseId, String mainUserId,
                             String sonUserId, ArrayList<String> unFinishFlowIds) {
        Intent intent = new Intent(ac, CaseBatchDeleteActivity.class);
        intent.putExtra("caseId", caseId);
        intent.putExtra("mainUserId", mainUserId);
        intent.putExtra("sonUserId", sonUserId);
        if (unFinishFlowIds != null) {
            intent.putStringArrayListExtra("flowId", unFinishFlowIds);
        }
        ac.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.case_batch_delete_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        caseId = intent.getStringExtra("caseId");
        mainUserId = intent.getStringExtra("mainUserId");
        sonUserId = intent.getStringExtra("sonUserId");
        unFinishedFlowIds = intent.getStringArrayListExtra("flowId");

        ViewFinder.find(this, R.id.btn_group).setVisibility(View.GONE);

        mEmptyView.setText("暂无证据");
        mBtnBatch.setText("确认删除");

        // Pull-to-refresh starts again at page 1, and load-more asks for the page after the last
        // one that returned items.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadEvidPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadEvidPage(pageNum + 1);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        divider.setDrawable(new ColorDrawable(getResources().getColor(R.color.bg2)));
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setAdapter(adapter = new EvidAdapter());

        // Starts the first refresh; restoreUi uses the same call to reload after a delete.
        mRefreshLayout.startRefresh();
    }

    @OnClick({R.id.btn_select_all, R.id.btn_batch})
    public void onClick(View v) {
        // Both buttons reach this method through the debounced listeners set in the ViewBinding.
        switch (v.getId()) {
            case R.id.btn_select_all:
                if (mSelectAll.isChecked()) {
                    // The checkbox has already toggled when this runs. Rejected items are
                    // skipped; selecting stops once the 100 cap is reached, and updateSelectInfo
                    // then unchecks the box if not all are selected.
                    for (EvidBean bean : adapter.getData()) {
                        if (!trySelectEvid(bean, bean.caseFlowId) && selectedEvidIds.size() >= 100) break;
                    }
                } else {
                    // Unchecking clears the whole selection, including rows that are scrolled out
                    // of view.
                    selectedEvidIds.clear();
                }
                updateSelectInfo();
                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_batch:
                if (selectedEvidIds.size() == 0) {
                    ToastUtils.show("您没有选择证据");
                    return;
                }
                // Deletion goes ahead only through the positive button, which calls
                // onDeleteConfirmed.
                new DialogBuilder()
                        .setLayout(R.layout.dialog_sign_layout)
                        .setStyle(R.style.DialogTranslucent)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("确定删除该证据吗？\n注意:删除后不可恢复!\n(如果有证据被其他案件关联，删除后将从其关联证据列表中移除，线下证据在手机中的初始文件不会删除)")
                        .setPositiveButton("确定删除", (dialog, which) -> onDeleteConfirmed(dialog, which))
                        .show(getActivity());
                break;
        }
    }

    /**
     * Runs the checks in order, and the first one that fails shows its toast and returns false:
     * the 100 cap, account permission from canDeleteEvidence, ended flow, and offline evidence.
     * The flow check applies only when both the flow id and unFinishedFlowIds are non-null, and it
     * rejects ids missing from the list. The id is added only when all checks pass.
     */
    private boolean trySelectEvid(EvidBean bean, String evidFlowId) {
        if (ToastUtils.showIf(selectedEvidIds.size() >= 100, "最多允许100条")) {
            return false;
        }
        if (ToastUtils.showIf(!bean.canDeleteEvidence(mainUserId, sonUserId), "本账号不支持删除操作")) {
            return false;
        }
        if (ToastUtils.showIf(evidFlowId != null && unFinishedFlowIds != null && !unFinishedFlowIds.contains(evidFlowId),
                "流程已结束的证据不能操作")) {
            return false;
        }
        if (ToastUtils.showIf(bean.isOfflineEvid(),
                "当前是离线证据，请下拉刷新列表，看状态是否已更新")) {
            return false;
        }
        selectedEvidIds.add(bean.evidId);
        return true;
    }

    /**
     * collectDeletableEvids splits the selection, the empty check runs on the main thread, and the
     * request is built on io. On success the server-side items are deleted locally. restoreUi
     * re-enables the button and reloads the list.
     */
    private void deleteSelectedEvids() {
        // 按钮不能频繁点击
        mBtnBatch.setEnabled(false);

        // Emits exactly one string, the comma-joined ids or an empty string, and then completes.
        Observable.<String>create(emitter -> collectDeletableEvids(emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::checkEvidIdsNotEmpty)
                .observeOn(Schedulers.io())
                .flatMap(this::buildDeleteRequest)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject body) {
                        // 删除已上传的证据
                        for (EvidBean r : deletedEvids) {
                            // delete(true) is used only for items the server confirmed; local-only
                            // items were already removed with delete(false).
                            EvidSelector.of(r).delete(true);
                        }
                        // Keeps the label total in step until the reload recomputes it.
                        totalCount -= deletedEvids.size();
                        deletedEvids.clear();

                        hasDeleted = true;

                        // A description sent by the server replaces the default success text.
                        String msg = ResponseObserver.getString(body, "resultDesc");
                        ToastUtils.showLong(TextUtils.isEmpty(msg) ? "删除成功" : msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        restoreUi();
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Supplies a fallback message only when the server gave none, then hands
                        // over to the base handling.
                        if (TextUtils.isEmpty(error)) {
                            ToastUtils.show("删除已存证证据失败");
                        }
                        super.onError(code, error);
                    }
                });
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateSelectInfo() {
        mSelectNum.setText(String.format(Locale.CHINESE, "已选%d/%d", selectedEvidIds.size(), totalCount));
        // Shows checked only when every loaded row is selected. With 120 rows the 100 cap gives
        // 100 != 120, so the box stays unchecked.
        mSelectAll.setChecked(!adapter.isEmpty() && selectedEvidIds.size() == adapter.getItemCount());
    }

    private void restoreUi() {
        // Skips UI work when the activity is gone or finishing, because this can run after the
        // asynchronous delete ends.
        if (getActivity() == null || getActivity().isFinishing()) return;
        mRefreshLayout.startRefresh();
        mBtnBatch.setEnabled(true);
        updateEmptyView();
        updateSelectInfo();
    }

    private List<EvidBean> queryCaseEvids() {
        UserBean user = App.getCurrentUser();
        // Returns null after asking the user to log in again when there is no current user or
        // database.
        if (user == null || App.getDb() == null) {
            ToastUtils.show("用户或数据库信息为空，请重新登录app");
            return null;
        }
        // caseId and userId are escaped as SQL string literals, and a null caseId becomes the bare
        // word null. The order clause is appended to the where text so the rows come back newest
        // first.
        String caseIdArg = caseId == null ? "null" : DatabaseUtils.sqlEscapeString(caseId);
        String where = "caseId=" + caseIdArg + " and userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(user.userId)) + " order by createTime desc";
        LogUtil.debug("for batch delete, query sql whereClause:", where);
        return App.getDb().query(EvidBean.class, where, null);
    }

    /**
     * Walks the rows in adapter order and keeps only the selected ones. Items that are
     * server-saved, web, screen or local evid go to deletedEvids and the id string. Any other item
     * is deleted here, taken off totalCount and added to a single log entry. For example, a
     * selection {a, b} where only a qualifies puts a in deletedEvids, emits "a" and deletes b now.
     */
    private void collectDeletableEvids(ObservableEmitter emitter) throws Exception {
        StringBuilder ids = new StringBuilder();
        StringBuilder log = new StringBuilder();
        deletedEvids.clear();
        for (EvidBean bean : adapter.getData()) {
            if (!selectedEvidIds.contains(bean.evidId)) continue;
            boolean saveToServer = bean.isSaveToServer() || bean.isWeb()
                    || bean.isScreen() || bean.isLocalEvid();
            if (saveToServer) {
                deletedEvids.add(bean);
                // Each id gets a leading comma that substring(1) removes later, giving "a,b" and
                // not ",a,b".
                ids.append(",").append(bean.evidId);
            } else {
                if (log.length() == 0) {
                    // The header is written once, before the first local-only item.
                    log.append(App.getCurrentUser().getAccount()).append(" batch delete evid,");
                }
                log.append("evid name is ").append(bean.evidName)
                        .append(", id is ").append(bean.evidId)
                        .append(";\n");
                EvidSelector.of(bean).delete(false);
                totalCount--;
            }
        }

        // The selection is cleared before the request is sent, so nothing stays selected even if
        // the request fails.
        selectedEvidIds.clear();
        if (log.length() > 0) {
            hasDeleted = true;
            NotifyUtils.record(App.getInstance(), log.toString());
        }
        if (ids.length() > 0) {
            emitter.onNext(ids.substring(1));
        } else {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    @Override
    public void onDestroy() {
        // Posts the two bus events only if something was deleted while this screen was open.
        if (hasDeleted) {
            EventBus.getInstance().post(10);
            EventBus.getInstance().post(28);
        }
        super.onDestroy();
    }

    /**
     * A row adapter that reads and writes the activity's selectedEvidIds; each bound row's
     * checkbox mirrors that set.
     */
    public class EvidAdapter extends BaseAdapter<EvidBean> {
        private EvidAdapter() {
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Hides the address and btn_cun views and turns off swiping. The root of evid_item
            // must be a SwipeItemLayout, or the cast fails.
            View view = CaseBatchDeleteActivity.this.getLayoutInflater().inflate(R.layout.evid_item, parent, false);
            ViewFinder.find(view, R.id.evid_address).setVisibility(View.GONE);
            ViewFinder.find(view, R.id.btn_cun).setVisibility(View.GONE);
            ((SwipeItemLayout) view).setCanSwipe(false);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            CheckBox checkBox = (CheckBox) ViewFinder.find(v, R.id.checkbox);
            // Toggles the box first and unchecks it again if trySelectEvid rejects the item, so a
            // checked box always matches an id in the set.
            checkBox.toggle();

            EvidBean bean = getItem(position);
            if (checkBox.isChecked()) {
                if (!trySelectEvid(bean, bean.caseFlowId)) {
                    checkBox.setChecked(false);
                }
            } else {
                selectedEvidIds.remove(bean.evidId);
            }
            updateSelectInfo();
        }

        @Override
        public void bindItem(ViewHolder holder, EvidBean bean, int position) {
            TextView title = (TextView) holder.getView(R.id.evid_title);
            TextView user = (TextView) holder.getView(R.id.evid_creator);
            TextView size = (TextView) holder.getView(R.id.evid_size);
            TextView time = (TextView) holder.getView(R.id.evid_time);
            ImageView thumb = (ImageView) holder.getView(R.id.evid_thumb);
            ImageView logo = (ImageView) holder.getView(R.id.evid_logo);
            ImageView related_mark = (ImageView) holder.getView(R.id.relate_mark);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);

            title.setText(bean.evidName);
            user.setText(bean.createUserName);
            size.setText(FormatUtils.formatFileSize(App.getInstance(), bean.getFileSize()));
            // The storage time is shown only for evidence saved to the server.
            if (bean.isSaveToServer()) {
                time.setText("取证时间" + bean.getObtainTime() + "\n存证时间" + bean.storageTime);
            } else {
                time.setText("取证时间" + bean.getObtainTime());
            }

            related_mark.setVisibility(bean.isRelatedFromOtherCase() ? View.VISIBLE : View.GONE);

            // ThumbLoader supplies a thumbnail source, which Glide loads center-cropped with a
            // placeholder image.
            ThumbLoader.load(logo, thumb, bean, new ResponseObserver<String>() {
                @Override
                public void onSuccess(String format) {
                    Glide.with(getActivity())
                            .load(format)
                            .apply(((RequestOptions) new RequestOptions().centerCrop()).placeholder(R.drawable.default_image_logo))
                            .into(holder.getImageView(R.id.evid_thumb));
                }
            });
            // Set on every bind because recycled views keep the checkbox state of the row they
            // showed before.
            checkBox.setChecked(selectedEvidIds.contains(bean.evidId));
        }
    }
}

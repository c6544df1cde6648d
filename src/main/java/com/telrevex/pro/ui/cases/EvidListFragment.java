/*
 * Shows the evidence records of one case in a refreshable list. For page 1 it first fills the
 * adapter with matching rows from the local database, then appends the rows the server returns;
 * later pages append only server rows. The group, person and time filters each merge a server list
 * with local per-value counts into a popup. Each stores the chosen value in a field and reloads
 * page 1, so queryEvidence and fetchEvidPage read the same filter fields. Activity results and bus
 * events either reload page 1 or edit single rows in place.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.common.EventBus;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import com.app.common.base.helper.RequestHelper;
import com.app.dialog.AddEvidPopup;
import com.app.dialog.FilterPopup;
import app.core.widget.GroupPopup;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.GroupBean;
import com.telrevex.pro.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.toolkit.db.TableHelper;
import com.zenvatro.log.Logger;

import com.google.gson.JsonElement;

import feature.evid.EvidItemHelper;
import feature.preview.MediaPreview;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * 用于案件下面嵌套列表显示
 */
public class EvidListFragment extends BaseFragment{


    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.btn_add)
    View mBtnAdd;

    /**
     * Also supplies the label that showAddMenu passes on when a group other than the first popup
     * row is selected.
     */
    @BindView(R.id.all_group)
    TextView mBtnGroup;

    private EvidAdapter evidAdapter;

    /**
     * Case fields copied in onAttachContext; they stay null if the host is not CaseEvidActivity or
     * its caseBean is null.
     */
    String caseId;
    String storageUserId;
    String sonUserId;
    String orgId;
    String caseName;
    /**
     * Set only in parseEvidList from a server reply, so the QR code button passes null until a
     * list request has succeeded.
     */
    String caseNo;//案件编号
    String orgName;
    String caseStatus;

    boolean loading;

    /**
     * Current filter values, set only by the popup selections and read by both the local query and
     * the server request.
     */
    String groupId;
    String createTime;
    String userId;
    /**
     * Row last picked in each popup, used to preselect that row when the popup opens again.
     */
    int groupPosition;
    int timePosition;
    int personPosition;


    /**
     * Last page whose server reply held at least one row; load-more asks for the page after it, so
     * an empty reply does not move it forward.
     */
    int loadedPage;

    /**
     * Shows the placeholder only while the adapter holds no rows; it is called after each set,
     * append or removal made by this class.
     */
    private void updateEmptyView(){
        //判断是否有数据
        mEmptyView.setVisibility(evidAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.evid_list_fragment;
    }

    /**
     * Copies the case fields from the host's caseBean; with any other host or a null caseBean they
     * stay null, and the local query then binds the literal null for caseId.
     */
    @Override
    public void onAttachContext(Context context) {
        if(context instanceof CaseEvidActivity){
           CaseBean temp =  ((CaseEvidActivity)context).caseBean;
           if (temp==null)return;
            caseId = temp.caseId;
            caseName = temp.caseName;
            storageUserId = temp.storageUserId;
            sonUserId = temp.sonUserId;
            orgId = temp.orgId;
            orgName = temp.orgName;
            caseStatus = temp.caseStatus;
        }
    }

    /**
     * 在外面传递点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // Event ids 5, 10 and 14 reload page 1 with the current filters; other ids are ignored,
        // and the reload is dropped if a load is already running.
        switch (eventId){
            case 5:
            case 10:
            case 14:
                loadEvid(1);
                break;
        }
    }

    /**
     * 刷新列表
     */
    public void refreshEvidList(){
        // Goes through the refresh layout instead of calling loadEvid directly, so the listener
        // set in onViewCreated performs the load.
        mRefreshLayout.startRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled.
        if (resultCode != Activity.RESULT_OK) return;
        // Results that RequestHelper does not handle, other than code 3, are applied to single
        // rows and return without a reload; handled results and code 3 fall through to a page-1
        // reload.
        if (!RequestHelper.handleResult(requestCode,resultCode) && requestCode != 3){
            switch (requestCode){

                case 4: {
                    if(data == null) return;
                    // A missing position defaults to 0, so the first row is the one changed.
                    int position = data.getIntExtra("position", 0);
                    //重命名
                    String evidName = data.getStringExtra("name");
                    if (TextUtils.isEmpty(evidName)) {
                        //删除
                        evidAdapter.removeItem(position);
                    } else {
                        // 重命名
                        String groupid = data.getStringExtra("groupid");
                        String groupname = data.getStringExtra("groupname");
                        // Renaming updates the bean in place and redraws only that row, without
                        // any query or request.
                        EvidBean bean = evidAdapter.getItem(position);
                        if (bean == null) return;
                        bean.evidName = evidName;
                        bean.groupId = groupid;
                        bean.setGroupName(groupname);
                        evidAdapter.notifyItemChanged(position);
                    }
                } break;
                default:
                    break;
            }

            return;
        }
        loadEvid(1);
    }

    @OnClick({R.id.btn_add, R.id.all_group, R.id.all_person, R.id.all_time,
            R.id.btn_video_qrcode})
    public void onCLick(View view) {
        // Every bound button lands here; only the add button is wrapped in
        // VerifyHelper.runChecked, so its popup opens only when that check runs the action.
        switch (view.getId()) {
            case R.id.btn_add:
                VerifyHelper.runChecked(()-> showAddMenu(view));
                break;
            case R.id.all_group:
                loadGroupFilter((TextView) view);
                break;
            case R.id.all_person:
                loadPersonFilter((TextView) view);
                break;
            case R.id.all_time:
                loadTimeFilter((TextView) view);
                break;
            case R.id.btn_video_qrcode:
                // caseNo is null here until a list response has filled it.
                QrcodeCheckActivity.launch(getContext(), caseNo, caseName);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed to RequestHelper together with this fragment.
        RequestHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before any of them is touched, and evidAdapter is only created here,
        // so code using either must not run before onViewCreated.
        bindViews();
        mEmptyView.setText("暂无证据");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mRecyclerView.setAdapter(evidAdapter = new EvidAdapter());
        // Pull-to-refresh always reloads page 1; load-more asks for the page after loadedPage.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadEvid(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadEvid(loadedPage + 1);
            }
        });
        // Starts the first load through the refresh layout.
        mRefreshLayout.startRefresh();
        // In read-only mode adding is disabled, and queryEvidence also skips the local database.
        if (App.readOnly) {
            mBtnAdd.setEnabled(false);
        }
    }


    /**
     * Position 0 is the prepended all-groups row: for it the default group's name is sent, and for
     * any other position the button's current text is sent.
     */
    private CharSequence groupLabel() {
        return groupPosition == 0 ? "默认分组" : mBtnGroup.getText();
    }

    /**
     * Only page 1 outside read-only mode reads the local database; later pages and read-only mode
     * emit an empty list. Each path emits one list and then completes, and an exception from the
     * query reaches the stream as an error.
     */
    private void queryEvidence(int first, ObservableEmitter<List<EvidBean>> emitter) throws Exception {
        List<EvidBean> beans;
        if(first==1){
            if(App.readOnly){
                emitter.onNext(Collections.emptyList());
            }else{
                UserBean userBean = App.getCurrentUser();
                StringBuilder whereClause = new StringBuilder();
                // Without a person filter, only rows saved by the current user are listed locally.
                String userName = userBean.userId;
                // Example: with caseId c1, no person filter, current user u1, no date and a
                // non-default group g2, the clause reads caseId='c1' and userId='u1' and
                // groupId='g2' order by createTime desc.
                whereClause.append("caseId").append('=').append(sqlLiteral(caseId));
                if(!TextUtils.isEmpty(userId)){
                    userName = userId;
                }
                whereClause.append(" and ").append("userId").append("=").append(sqlLiteral(userName));
                if(!TextUtils.isEmpty(createTime)){
                    // SQLite's substr with start 0 counts one position before the first character,
                    // so length 11 keeps the first ten characters of createTime, which are
                    // compared with the chosen date value.
                    whereClause.append(" and ").append("substr(").append("createTime").append(',').append(0).append(',').append(11).append(')').append(" =").append(sqlLiteral(createTime));
                }
                if(!GroupBean.isDefaultGroup(groupId)){
                    whereClause.append(" and ").append("groupId").append("=").append(sqlLiteral(groupId));
                }
                // The ordering is appended to the same string that App.getDb().query receives as
                // its where clause.
                whereClause.append(" order by ").append("createTime")
                        .append(" desc");
                String whereClauses = whereClause.toString();
                Logger.debug("query sql whereClause:", whereClauses);
                beans = App.getDb().query(EvidBean.class, whereClauses, null);
                emitter.onNext(beans);
            }

        }else{
            emitter.onNext(Collections.emptyList());
        }
        emitter.onComplete();
    }

    /**
     * Quotes a value for inlining into SQL: sqlEscapeString wraps it in single quotes and doubles
     * any inner quote, so O'Neil becomes 'O''Neil'. A null value becomes the bare keyword null,
     * which no equals comparison matches.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Runs on the main thread between the local query and the request. For page 1 it replaces the
     * adapter content with the local rows, so server rows appended later follow them. The returned
     * value only moves the chain on to fetchEvidPage.
     */
    private Integer applyEvidence(int arg, List<EvidBean> beans) throws Exception {
        if (arg == 1) {
            evidAdapter.setData(beans);
            updateEmptyView();
        }
        return 1;
    }

    /**
     * Asks the server for the given page with the filter fields as they are when this runs.
     */
    private ObservableSource<JsonObject> fetchEvidPage(int integer, Integer lastPage) throws Exception {
        return ApiClient.create(CaseApi.class).getEvidList(caseId, groupId, userId, createTime, integer);
    }

    /**
     * Besides parsing the list, this overwrites caseName and caseNo from the reply and posts bus
     * event 1 with the case id and name when the name is not empty.
     */
    private List<EvidBean> parseEvidList(JsonObject body) throws Exception {
        JsonElement el = body.get("evidList");
        caseName = ResponseObserver.getString(body, "caseName");
        caseNo = ResponseObserver.getString(body, "caseNo");
        if (caseName.length() > 0) {
            // 广播案件名称
            EventBus.getInstance().post(
                    1, new String[]{caseId, caseName});
        }

        // delEvid is one value for the whole reply and is copied onto every parsed bean.
        String delEvid = ResponseObserver.getString(body, "delEvid");
        List<EvidBean> evlist = new Gson().fromJson(el, new TypeToken<List<EvidBean>>() {
        }.getType());
        for (EvidBean evidBean : evlist) {
            evidBean.delEvid = delEvid;//删除证据的标识
        }
        return evlist;
    }

    /**
     * Passes the case fields along with the current group id and label, so the popup receives the
     * group being viewed.
     */
    private void showAddMenu(View view) {
        CharSequence filterName = groupLabel();
        new AddEvidPopup(this,filterName,caseId,storageUserId,sonUserId,groupId,orgId,orgName,caseName).show(view);
    }

    /**
     * 加载证据
     */
    private void loadEvid(final int page) {
        // A second request while one is in flight is dropped, not queued; onFinish clears the
        // flag, so a chain that never finishes blocks all later loads.
        if(loading) return;//正在加载中直接返回
        loading = true;
        // The order of steps matters: local query, then the main thread to fill page 1, then io
        // for the request and parsing, then ApiClient.applySchedulers for delivery. On page 1 the
        // local rows are already shown even if the request later fails.
        Observable.<List<EvidBean>>create(emitter -> queryEvidence(page,emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .map(r -> applyEvidence(page, r))
                .observeOn(Schedulers.io())
                .flatMap(r -> fetchEvidPage(page, r))
                .map(ResponseObserver.transform(body -> parseEvidList(body)))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<EvidBean>>() {
                    @Override
                    public void onSuccess(List<EvidBean> data) {
                        // Example: with loadedPage 2, a load-more for page 3 that returns rows
                        // sets loadedPage to 3; if it returns none, loadedPage stays 2 and the
                        // next load-more asks for page 3 again.
                        if(!data.isEmpty()) loadedPage = page;
                        evidAdapter.addData(data);
                    }

                    @Override
                    public void onFinish() {
                        // Clears the flag that loadEvid checks and stops both refresh indicators.
                        loading = false;
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        updateEmptyView();
                    }

                    @Override
                    public void onError(int errCode, String emsg) {
                        super.onError(errCode, emsg);
                        // Error 100302 closes the host activity after the default error handling.
                        if (errCode == 100302) {
                            if (getActivity() != null) getActivity().finish();
                        }
                    }
                });

    }

    private void loadGroupFilter(TextView anchor){
        // The anchor stays unclickable until onFinish, which prevents a second popup request
        // while one is pending.
        anchor.setClickable(false);
        ApiClient.create(CaseApi.class).getGroupList(caseId)
                .map(ResponseObserver.transform(body -> {
                    JsonElement jobj = body.get("groupList");
                    List<GroupBean> data = new Gson().fromJson(jobj,
                            new TypeToken<List<GroupBean>>() {
                            }.getType());
                    //分组下面的数量 SQL语句 查询 每个GroupId 对应多少数量
                    String sql = String.format("select %s as g,count(1) from %s where %s=? group by g","groupId",
                            TableHelper.getTableName(EvidBean.class), "caseId");
                    Cursor cursor = App.getDb().rawQuery(sql, new String[]{caseId});
                    String groupId;
                    int count;
                    // 循环Group 将数量更新进去
                    while (cursor.moveToNext()) {
                        groupId = cursor.getString(0);
                        if (TextUtils.isEmpty(groupId)) groupId = "0";//处理默认分组
                        count = cursor.getInt(1);
                        Logger.debug(groupId,count);
                        for (GroupBean bean : data) {
                            // Example: server groups A and 0 with counts 3 and 1, plus local
                            // counts A 1 and empty 2, give A 4 and 0 3, and the prepended
                            // all-groups row shows 7.
                            if (bean.getId().equals(groupId)) {
                                bean.count += count;
                                break;
                            }
                        }
                    }
                    cursor.close();

                    int totalCount = 0;
                    for (GroupBean bean: data) {
                        totalCount += bean.count;
                    }
                    // The all-groups row has id "" and sits at position 0, which groupLabel relies
                    // on.
                    data.add(0, new GroupBean("", "全部分组", totalCount));//默认加一个全部

                    return data;
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<GroupBean>>() {
                    @Override
                    public void onSuccess(List<GroupBean> data) {
                        // Choosing a row stores its id and position, shows its text on the anchor
                        // and reloads page 1.
                        new GroupPopup(getContext(), caseId, data, new GroupPopup.OnGroupSelectedListener() {
                            @Override
                            public void onSelected(int position, String id, String text) {
                                groupId = id;                    //记录当前id
                                groupPosition = position;
                                anchor.setText(text);
                                loadEvid(1);
                            }
                        }).setSelected(groupPosition).show(anchor);
                    }

                    @Override
                    public void onFinish() {
                        anchor.setClickable(true);
                    }
                });
    }

    private void loadPersonFilter(TextView anchor){
        anchor.setClickable(false);
        // Local rows are grouped by userName, not userId, and merged into the server list by
        // display name. Names not in the server list are appended with the userId that SQLite
        // returns for that group.
        ApiClient.create(CaseApi.class).getCreateUserList(caseId).map(ResponseObserver.transform(body -> {
            JsonElement jobj = body.get("createUserList");
            List<GroupBean> data = new Gson().fromJson(jobj,new TypeToken<List<GroupBean>>() {
            }.getType());
            String sql = String.format("select %s, %s, count(1) from %s where %s = ? group by %s",
                    "userId", "userName",TableHelper.getTableName(EvidBean.class),
                    "caseId", "userName");
            Cursor cursor = App.getDb().rawQuery(sql, new String[]{caseId});
            String personId;
            String userName;
            int count;
            boolean found;
            while (cursor.moveToNext()){
                personId = cursor.getString(0);
                userName = cursor.getString(1);
                count = cursor.getInt(2);
                Logger.debug(userName,count);
                found = false;
                for (GroupBean bean : data) {
                    // 名字相同的算同一个
                    if (bean.getText().equals(userName)) {
                        bean.count += count;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    data.add(new GroupBean(personId, userName, count));
                }
            }
            cursor.close();
            int totalCount = 0;
            for (GroupBean bean: data){
                totalCount += bean.count;
            }
            // 第一个默认 全部人员
            data.add(0, new GroupBean("", "全部人员", totalCount));
            return data;
        })).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<List<GroupBean>>() {
            @Override
            public void onSuccess(List<GroupBean> data) {
                new FilterPopup(getContext(), new GroupItemList(data) {
                    @Override
                    public void onItemClick(int position) {
                        GroupBean bean = items.get(position);
                        // Picking the all-persons row sets userId to "", which queryEvidence
                        // treats as the current user, while the server request receives the empty
                        // id.
                        userId = bean.getId();
                        anchor.setText(bean.getText());
                        personPosition = position;
                        loadEvid(1);

                    }
                }).setSelected(personPosition).show(anchor);
            }

            @Override
            public void onFinish() {
                anchor.setClickable(true);
            }
        });
    }

    private void loadTimeFilter(TextView anchor) {
        anchor.setClickable(false);
        // Local rows are counted by the first ten characters of createTime and merged into the
        // server list by matching text; dates the server did not list are appended.
        ApiClient.create(CaseApi.class).getCreateDateList(caseId).map(ResponseObserver.transform(body -> {
            JsonElement obj = body.get("createDateList");
            List<GroupBean> data = new Gson().fromJson(obj,
                    new TypeToken<List<GroupBean>>() {
                    }.getType());
            String sql = String.format("select substr(%s, 0, 11) as t, count(1) from %s where %s =? group by t",
                    "createTime", TableHelper.getTableName(EvidBean.class),"caseId");
            Cursor cursor = App.getDb().rawQuery(sql, new String[]{caseId});
            String date;
            int count;
            boolean found;
            while (cursor.moveToNext()) {
                date = cursor.getString(0);
                count = cursor.getInt(1);
                Logger.debug(date,count);
                found = false;
                for (GroupBean bean : data) {
                    if (bean.getText().equals(date)) {
                        bean.count += count;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    data.add(new GroupBean(date, count));
                }
            }
            cursor.close();

            int totalCount = 0;
            for (GroupBean bean: data) {
                totalCount += bean.count;
            }
            // 第一个默认 全部时间
            data.add(0, new GroupBean("", "全部时间", totalCount));
            return data;
        })).compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<GroupBean>>() {

                    @Override
                    public void onSuccess(List<GroupBean> data) {
                        new FilterPopup(getContext(), new GroupItemList(data) {
                            @Override
                            public void onItemClick(int position) {
                                GroupBean bean = items.get(position);
                                // The chosen row's id becomes the date filter; the all-time row's
                                // "" id removes the local date condition.
                                createTime = bean.getId();
                                anchor.setText(bean.getText());
                                timePosition = position;
                                loadEvid(1);
                            }
                        }).setSelected(timePosition).show(anchor);
                    }

                    @Override
                    public void onFinish() {
                        anchor.setClickable(true);
                    }
                });
    }

    /**
     * 普通的有名称有数量的分组
     */
    abstract class GroupItemList implements FilterPopup.ItemSource {
        /**
         * Item source for FilterPopup over a GroupBean list; subclasses supply onItemClick and
         * read the rows through items.
         */
        List<GroupBean> items;
        public GroupItemList(List<GroupBean> data) {
            items = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, but the other methods index the list directly.
            return items == null ? 0 : items.size();
        }

        @Override
        public String getDescription(int position) {
            // Example: a row with count 4 is described as 4个证据.
            return items.get(position).count + "个证据";
        }

        @Override
        public String getText(int position) {
            return items.get(position).getText();
        }
    }

    /**
     * 证据的adapter
     */
    private class EvidAdapter extends BaseAdapter<EvidBean> {

        /**
         * Each holder gets its own EvidItemHelper set up with this fragment and the case fields.
         * Its removal callback drops the row, refreshes the placeholder and closes swiped rows.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            EvidItemHelper helper =  new EvidItemHelper() {
                @Override
                public void onItemRemoved(RecyclerView recyclerView, int position) {
                    evidAdapter.removeItem(position);
                    updateEmptyView();
                    SwipeItemLayout.closeAllItems(mRecyclerView, null);
                }
            };
            return helper.init(EvidListFragment.this,storageUserId,sonUserId,caseId,orgId,caseStatus,
                    false).createViewHolder(getContext(), parent);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void bindItem(ViewHolder holder, EvidBean item, int pos) {
            // Holders without a helper are left unbound.
            EvidItemHelper helper = EvidItemHelper.from(holder);
            if (helper == null) return;
            helper.bind(item, false, pos);
            final ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progress) ;
            ImageView evidThumb = holder.getImageView(R.id.evid_thumb);
            // The click handler keeps this bind's position and the list reference returned by
            // getData.
            List<EvidBean> items = getData();
            evidThumb.setOnClickListener(v -> openEvidMedia(item, pos, items, progressBar,v));
        }

        /**
         * Pictures open the picture preview at this position within the list; videos and live
         * videos play with the row's progress bar. Any other kind does nothing on click.
         */
        private void openEvidMedia(EvidBean bean, int position, List<EvidBean> items, ProgressBar progressBar, View view) {
            if (bean.isPicture()) {
                //图片预览
                MediaPreview.showPictures(getActivity(), position, items);
            }
            else if (bean.isVideo()||bean.isLiveVideo()) {
                //视频预览
                MediaPreview.playVideo(bean,progressBar,getActivity());
            }
        }
    }

}

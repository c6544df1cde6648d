/*
 * Shows one flow of a case, picked by an index into the host activity's flowList, in a single
 * RecyclerView with three tabs: evidence, flow information (variables) and evidence waiting for
 * audit. FlowAdapter renders whichever list the current tabType selects, and onClick switches
 * tabType when a tab is chosen. loadFlow first shows local drafts from the database, then fetches
 * the flow detail from the server, merges server and local evidence, and shows only the capture
 * tools the server lists. While any evidence still needs a web refresh, a single 10-second timer
 * reloads the flow, and each reload can schedule the next one. Event-bus messages, activity
 * results and pull-to-refresh all lead back to loadFlow through reloadFlow or startRefresh.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;

import base.click.ClickListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseFlowToolBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.EvidBean;
import com.google.android.material.tabs.TabLayout;
import com.zenvatro.widget.LinearLayoutManager;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import app.common.db.Database;
import app.support.util.DensityUtils;
import com.zenvatro.util.ViewUtils;
import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import app.core.ui.base.tool.EvidToolHelper;
import app.core.ui.base.tool.draft.EvidDraft;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import support.helper.EvidPreview;
import common.util.ToastUtils;
import support.evid.EvidItemView;

import jacky.widget.TextTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlowFragment extends BaseFragment {
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mFreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.btn_finish)
    public TextView btnFinish;
    @BindView(R.id.flow_status)
    public TextView mFlowStatus;

    /**
     * Tab marker views: their ids are the values stored in FlowAdapter.tabType, and
     * getFlowIdWithBatchSort reads whether mItemEvid is selected.
     */
    @BindView(R.id.item_evid)
    public View mItemEvid;
    @BindView(R.id.item_info)
    public View mItemInfo;
    @BindView(R.id.item_wait)
    public View mItemWait;

    @BindView(R.id.tablayout)
    public TextTabLayout mTabLayout;

    /**
     * Capture tool buttons, hidden when a refresh starts; onSuccess shows each tool the server
     * lists and stores its CaseFlowToolBean in the view tag for onToolClick.
     */
    @BindView(R.id.take_photo)
    public View mToolPhoto;
    @BindView(R.id.take_video)
    public View mToolVideo;
    @BindView(R.id.take_call)
    public View mToolCall;
    @BindView(R.id.take_web)
    public View mToolWeb;
    @BindView(R.id.take_record)
    public View mToolRecord;
    @BindView(R.id.take_screen)
    public View mToolScreen;
    @BindView(R.id.local_photo)
    public View mToolLocal;
    @BindView(R.id.push_video)
    public View mToolPush;

    /**
     * Index of this fragment's flow in the host activity's flowList; loadFlow sets it, and
     * getFlowInfo, getCurrentFlow and syncFlowBean read it.
     */
    public int position;
    public FlowAdapter adapter;
    /**
     * loadFlow replaces evidList and varList with new lists on every load, and the server response
     * replaces them again; waitAuditList can become null when the merge has neither server nor
     * local entries.
     */
    public List<CaseVarBean> varList;
    public List<EvidBean> evidList;
    public List<EvidBean> waitAuditList;
    /**
     * Pending web-refresh timer; each schedule overwrites it, and onDestroyView disposes it.
     */
    private Disposable refreshDisposable;
    /**
     * Time of the last scheduled web refresh, used by scheduleWebRefresh to allow at most one
     * timer per REFRESH_PERIOD.
     */
    private long lastWebRefreshTime;

    /**
     * Casts the host activity; returns null while detached, which getFlowInfo and getCurrentFlow
     * check for.
     */
    public CaseEvidActivity getCaseActivity() {
        return (CaseEvidActivity) getActivity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.flow_fragment;
    }

    /**
     * Hook called by each evidence row when its checkbox changes; does nothing here.
     */
    public void onEvidChecked(EvidBean evid, boolean isChecked, int position) {
    }

    /**
     * Hook called from the request's onFinish after every flow load; does nothing here.
     */
    public void onLoadError() {
    }

    /**
     * Picks the list that matches the current tab; the info tab also counts a null varList as
     * empty, and unknown tab ids hide the empty view.
     */
    private void updateEmptyView() {
        switch (adapter.tabType) {
            case R.id.item_evid:
                mEmptyView.setVisibility(evidList.isEmpty() ? View.VISIBLE : View.GONE);
                mEmptyView.setText("该流程暂无证据");
                break;
            case R.id.item_wait:
                mEmptyView.setVisibility(waitAuditList.isEmpty() ? View.VISIBLE : View.GONE);
                mEmptyView.setText("该流程暂无待审核证据");
                break;
            case R.id.item_info:
                mEmptyView.setVisibility(varList == null || varList.isEmpty() ? View.VISIBLE : View.GONE);
                mEmptyView.setText("该流程暂无信息");
                break;
            default:
                mEmptyView.setVisibility(View.GONE);
                break;
        }
    }

    public void bindEvidItem(EvidItemView evidView, EvidBean evid, int position, int tabType) {
        evidView.bind(evid, false, position);
    }

    /**
     * Called from bindItem with the whole list of the current tab plus the row index, so
     * subclasses can change how an evidence row is bound.
     */
    public void bindEvidList(EvidItemView evidView, List<EvidBean> evidList, int position, int tabType) {
        evidView.bind(evidList, false, position);
    }

    /**
     * Clears the laid-out rows, then loads with refresh true so the tool buttons stay hidden until
     * the server response shows them again.
     */
    public void reloadFlow(int position) {
        mRecyclerView.removeAllViewsInLayout();
        loadFlow(position, true);
    }

    /**
     * One adapter for all three tabs. Its field initializers call getLayoutInflater and
     * getCaseActivity, so it must be built while the fragment is attached, as onViewCreated does;
     * caseBean is captured once at construction.
     */
    public class FlowAdapter extends BaseAdapter<Object> {
        public int tabType = R.id.item_evid;
        public LayoutInflater inflater = getLayoutInflater();
        public CaseBean caseBean = getCaseActivity().caseBean;

        /**
         * The type depends only on the tab: 1 for information rows, 0 for evidence rows on both
         * the evidence and the wait-audit tab.
         */
        @Override public int getItemViewType(int position) {
            return tabType == R.id.item_info ? 1 : 0;
        }

        /**
         * Indexes past the end of the list are ignored, and on the info tab nothing is removed.
         */
        @Override
        public void removeItem(int position) {
            if (tabType == R.id.item_evid && evidList.size() > position) {
                evidList.remove(position);
                notifyDataSetChanged();
            } else if (tabType == R.id.item_wait && waitAuditList.size() > position) {
                waitAuditList.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Evidence holders are built in onCreateViewHolder, so only the information row layout
            // is inflated here.
            if (viewType == 0) return null;
            return inflater.inflate(R.layout.case_info_edit_item, parent, false);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // isFlowFinished is read when the holder is created and handed to EvidItemView.init
            // with the case's user, case, org and status fields.
            if (viewType == 0) {
                boolean flowFinish = isFlowFinished();
                EvidItemView evidView = new EvidItemView() {
                    @Override public void onItemRemoved(RecyclerView parent, int position) {
                        FlowFragment.this.adapter.removeItem(position);
                    }

                    @Override
                    public void onCheckChanged(EvidBean evid, boolean isChecked, int position) {
                        FlowFragment.this.onEvidChecked(evid, isChecked, position);
                    }
                };
                // Rows can be swiped; dispatchTouchEvent closes any open swipe row on the next
                // touch.
                return evidView.init(FlowFragment.this, caseBean.storageUserId, caseBean.sonUserId, caseBean.caseId, caseBean.orgId, caseBean.caseStatus, flowFinish).setSwipeEnabled(true).createHolder(parent.getContext(), parent);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void bindItem(ViewHolder holder, Object data, int position) {
            // The view type comes from tabType, not from the data object.
            int viewType = getItemViewType(position);
            if (viewType == 0) {//证据列表，证据列表和待审核列表
                EvidItemView evidView = EvidItemView.from(holder);
                if (evidView != null)
                    bindEvidList(evidView, tabType == R.id.item_evid ? evidList : waitAuditList, position, tabType);

                // The progress bar is passed to playVideo when a video thumbnail is tapped.
                ProgressBar pb = (ProgressBar) holder.getView(R.id.progress);

                // The list is chosen by tabType when the tap happens, and the row uses the
                // position it was bound with.
                holder.getImageView(R.id.evid_thumb).setOnClickListener(view -> {
                    EvidBean evid = (tabType == R.id.item_evid ? evidList : waitAuditList).get(position);
                    List<EvidBean> serverEvidList = (tabType == R.id.item_evid ? evidList : waitAuditList);

                    if (evid.isPicture()) {
                        // The preview gets the whole list and the start index. Its first callback
                        // forwards the shown page index to the row's click handler. Its second
                        // deletes the bean, removes that index from the adapter and the dialog,
                        // and posts message 40, which onEvent answers with a pull-to-refresh.
                        EvidPreview.showPictures(getActivity(), position, serverEvidList, caseBean.caseName, (context, bean, pos, dialog) -> {
                            evidView.onItemClick(null, holder.itemView, pos, 0);
                            dialog.close();
                        }, (context, bean, pos, dialog) -> evidView.delete(bean, () -> {
                            adapter.removeItem(pos);
                            dialog.remove(pos);
                            EventBus.getInstance().post(40, bean);
                        }));
                    } else if (evid.isVideo()||evid.isLiveVideo()) {
                        EvidPreview.playVideo(evid, pb, getActivity());
                    }
                });
            } else {//信息列表
                // getVar returns null past the end of varList, and such a row stays unbound.
                CaseVarBean var = getVar(position);
                if (var == null) return;
                TextView tvTitle = holder.getTextView(R.id.tvTitle);
                TextView tvContent = holder.getTextView(R.id.tvContent);
                ImageView ivNext = holder.getImageView(R.id.ivNext);
                View ivMust = holder.getView(R.id.ivMust);
                TextView tvVerify = holder.getTextView(R.id.tvVerify);

                tvTitle.setText(var.varName);
                tvContent.setText(var.getFlowVarValue());
                tvContent.setHint(var.getHint());
                // Variables of type "location" get the location icon; every other type gets the
                // next arrow.
                ivNext.setImageResource("location".equals(var.varType) ? R.mipmap.ic_location : R.mipmap.ic_next_gray2);
                // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned
                // whether or not a value is required.
                ivMust.setVisibility(var.hasNotNullVar() ? View.VISIBLE : View.INVISIBLE);
                //当前流程信息支持修改 所有要添加点击事件，但是已经结束的流程不可修改
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new ClickListener() {
                    @Override public void onViewClick(View v) {
                        CaseBean caseBean = getCaseActivity().caseBean;
                        // Finished flows show a toast and stop; closed cases are stopped by
                        // VerifyHelper; otherwise the edit gets both this fragment's flow index
                        // and the row index.
                        if (ToastUtils.showIf(isFlowFinished(), "流程已结束不可操作")) return;
                        if (VerifyHelper.isCaseClosed(caseBean.caseStatus, true, getContext())) return;
                        int position = (int) v.getTag();
                        VerifyHelper.editCaseVar(getCaseActivity(), getVar(position), caseBean.orgId, FlowFragment.this.position, position);
                    }
                });

                // Only the first value is checked. The verify button shows only when that value is
                // non-empty, the user is an admin, and its varCode is "management".
                CaseVarValueBean vv = var.list != null && var.list.size() > 0 ? var.list.get(0) : null;
                tvVerify.setVisibility(vv == null || TextUtils.isEmpty(vv.varValue) || !App.isAdmin() || !"management".equals(vv.varCode) ? View.GONE : View.VISIBLE);
                tvVerify.setTag(position);
                tvVerify.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Reads the row index from the tag that bindItem set on the button.
                        int pos = (int) v.getTag();
                        CaseVarBean varBean = getVar(pos);
                        if (varBean == null) return;
                        CaseVarValueBean value = varBean.list.get(0);
                        if (getActivity() == null || value == null) return;
                        VerifyHelper.verifyManagement((BaseActivity) getActivity(), value.varValue);
                    }
                });
            }
        }

        /**
         * Returns null when varList is null or the index is past its end.
         */
        private CaseVarBean getVar(int position) {
            return varList == null || position >= varList.size() ? null : varList.get(position);
        }

        /**
         * Null lists and tab ids not listed below count as zero rows.
         */
        @Override public int getItemCount() {
            switch (tabType) {
                case R.id.item_evid:
                    return evidList != null ? evidList.size() : 0;
                case R.id.item_info:
                    return varList != null ? varList.size() : 0;
                case R.id.item_wait:
                    return waitAuditList != null ? waitAuditList.size() : 0;
            }
            return 0;
        }
    }

    /**
     * The id is "" when there is no current flow. The flag is true only when the evidence marker
     * view is selected and the flow has batchSortFlag set.
     */
    public Pair<String, Boolean> getFlowIdWithBatchSort() {
        CaseFlowBean caseFlow = getCurrentFlow();
        CaseFlowBean.FlowInfo flowInfo = caseFlow != null ? caseFlow.flowCase : null;
        return new Pair<>(flowInfo != null ? flowInfo.id : "", mItemEvid.isSelected() && caseFlow != null && caseFlow.batchSortFlag);
    }

    public boolean isFlowFinished() {
        return getFlowInfo().isFlowFinish();
    }

    /**
     * Message 21 reloads the flow without hiding the tools. The other listed types start a
     * pull-to-refresh, whose listener calls reloadFlow, or loadCaseData when there is no flow.
     */
    @Override public void onEvent(int messageType, Object sendValue) {
        switch (messageType) {
            case 21:
                loadFlow(position, false);
                break;
            case 5:
            case 10:
            case 31:
            case 40:
            case 28:
            case 29:
                mFreshLayout.startRefresh();
                break;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 4:
            case 3:
                mFreshLayout.startRefresh();
                break;
            case 11116:
                // Index 2 is the wait-audit tab, which exists only after onSuccess has added it;
                // getTabAt returns null otherwise and nothing is selected.
                TabLayout.Tab tab = mTabLayout.getTabAt(App.isAdmin() && data == null ? 0 : 2);
                if (tab != null) tab.select();
                break;
            default:
                // Any other request code refreshes only if EvidToolHelper reports it as a capture
                // tool result.
                if (EvidToolHelper.isToolResult(requestCode, resultCode)) {
                    mFreshLayout.startRefresh();
                }
        }
    }

    /**
     * Returns null while detached or before the activity has a flowList; otherwise it returns the
     * flowCase of the entry at position.
     */
    public CaseFlowBean.FlowInfo getFlowInfo() {
        CaseEvidActivity activity = getCaseActivity();
        if (activity != null && activity.flowList != null) {
            CaseFlowBean caseFlow = activity.flowList.get(position);

            return caseFlow.flowCase;
        }
        return null;
    }

    public CaseFlowBean getCurrentFlow() {
        CaseEvidActivity activity = getCaseActivity();
        if (activity != null && activity.flowList != null) {
            CaseFlowBean caseFlow = activity.flowList.get(position);

            return caseFlow;
        }
        return null;
    }

    //refresh 为true时先隐藏所有采集工具
    private void loadFlow(final int position, boolean refresh) {
        // Views and the host activity are needed below, so nothing loads while the fragment is not
        // attached.
        if (!isAdded() || isDetached()) return;
        if (refresh) {
            ViewUtils.gone(mToolCall, mToolLocal, mToolPhoto, mToolPush,
                    mToolRecord, mToolScreen, mToolVideo, mToolWeb);
        }
        // Stored before getFlowInfo, which reads the field to find the flow.
        this.position = position;
        CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
        // Without flow info there is nothing to request, so the loading and refresh indicators are
        // stopped here.
        if (flowInfo == null) {
            hideLoading();
            mFreshLayout.finishRefreshing();
            return;
        }

        mFlowStatus.setText(flowInfo.getFlowStatus());

        String flowId = flowInfo.id;
        String caseId = getCaseActivity().caseBean.caseId;
        // The button is visible and unselected when the flow can be finished, visible and selected
        // while it is in progress, and hidden otherwise.
        if (flowInfo.showFinishButton()) {
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setSelected(false);
        } else if (flowInfo.showDoingButton()) {
            btnFinish.setVisibility(View.VISIBLE);
            btnFinish.setSelected(true);
        } else {
            btnFinish.setVisibility(View.GONE);
        }

        //优先加载本地草稿
        List<EvidBean> evidBeas = App.getDb() == null || App.getCurrentUser() == null ? null :
                App.getDb().query(EvidBean.class, "userId=? and caseId=? and evidenceType!=? and flowId=? order by createTime", new String[]{App.getCurrentUser().userId, caseId, "16", flowId});
        // Local drafts, oldest first and excluding type "16", are shown before the request
        // returns. varList is emptied so the info tab shows no stale rows meanwhile.
        evidList = new ArrayList<>();
        varList = new ArrayList<>();
        if (evidBeas != null) {//数据库中有数据，优先显示本地数据库的数据
            evidList.addAll(evidBeas);
            adapter.notifyDataSetChanged();
        }


        // observeOn(mainThread) comes before map, so the mapping function may update fields and
        // notify the adapter.
        ApiClient.create(CaseApi.class).getFlowDetail(caseId, flowId, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseObserver.transform(new Function<JsonObject, List<CaseFlowToolBean>>() {
                    @Override
                    public List<CaseFlowToolBean> apply(JsonObject jsonObject) throws Exception {
                        // After parsing, the fields are updated and the web refresh is scheduled.
                        // Returning an empty list when the flow has no app tools makes onSuccess
                        // show no tool buttons.
                        CaseFlowBean bean = new Gson().fromJson(jsonObject, CaseFlowBean.class);
                        bean.groupToVarList();
                        FlowFragment.this.varList = bean.varList;
                        FlowFragment.this.syncFlowBean(bean);
                        FlowFragment.this.evidList = mergeEvidList(bean.evidList);
                        FlowFragment.this.waitAuditList = mergeWaitAuditList(bean.waitAuditEvidList);
                        adapter.notifyDataSetChanged();
                        FlowFragment.this.refreshWebEvidence();
                        return bean.hasAppEvidTools() ? bean.toolList : Collections.EMPTY_LIST;
                    }

                    // Local type "16" drafts come newest first, followed by server entries that
                    // are saved to the server. Example: local [L2, L1] and server [S1 saved, S2
                    // not saved] give [L2, L1, S1].
                    private List<EvidBean> mergeWaitAuditList(List<EvidBean> allList) {
                        Database db = App.getDb();
                        List<EvidBean> localEvids = db == null || App.getCurrentUser() == null ? null :
                                App.getDb().query(EvidBean.class, "userId=? and caseId=? and evidenceType=? and flowId=? order by createTime desc", new String[]{App.getCurrentUser().userId, caseId, "16", flowId});

                        // With no server entries the local list is returned as is, and it can be
                        // null when there is no database or current user.
                        if (allList == null || allList.size() == 0) return localEvids;

                        // Removing in place and stepping i back one keeps the loop from skipping
                        // the entry that moves into the freed slot.
                        for (int i = 0; i < allList.size(); i++) {
                            EvidBean item = allList.get(i);
                            if (!item.isSaveToServer()) {//服务器返回的草稿证据忽略
                                allList.remove(i);
                                i--;
                            }
                        }

                        if (localEvids != null && localEvids.size() != 0) {
                            localEvids.addAll(allList);
                            return localEvids;
                        } else {
                            return allList;
                        }
                    }

                    /**
                     * 1 服务器返回的草稿，除网页取证外忽略
                     * 2 服务器上已完成的证据，删除本地相同ID的草稿
                     * 3 剩余本地草稿全部追加到列表前面
                     */
                    private List<EvidBean> mergeEvidList(List<EvidBean> allList) {
                        // Works on the server list in place and on evidBeas, the local drafts from
                        // the enclosing load. Example: server [A unsaved non-web, B saved id x
                        // status 3] with drafts [D id x, E] drops A, deletes D and gives [E, B].
                        for (int i = 0; i < allList.size(); i++) {
                            EvidBean item = allList.get(i);
                            if (!item.isSaveToServer()) {//草稿，除网页取证外忽略
                                if (!item.isWeb()) {
                                    allList.remove(i);
                                    --i;
                                }
                            } else {
                                // Saved entries need no matching when there are no local drafts.
                                if (evidBeas == null || evidBeas.isEmpty()) continue;

                                for (int j = 0; j < evidBeas.size(); j++) {
                                    EvidBean oldEvid = evidBeas.get(j);
                                    if (oldEvid.evidId.equals(item.evidId)) {//存在草稿相同的ID
                                        //只有本地草稿已经上传完才删除
                                        if (item.getStatus() == 3) {
                                            // The stored draft is deleted and removed from
                                            // evidBeas, and j steps back. With any other status
                                            // the draft stays, so both the draft and the server
                                            // entry are listed.
                                            EvidDraft.of(oldEvid).delete();
                                            evidBeas.remove(j);
                                            --j;
                                        }
                                    }
                                }
                            }
                        }

                        // The remaining drafts go to the front in the query order, which is oldest
                        // first.
                        if (evidBeas != null) allList.addAll(0, evidBeas);//本地草稿全部加入

                        return allList;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<CaseFlowToolBean>>() {
                    @Override
                    public void onSuccess(List<CaseFlowToolBean> data) {
                        // Evidence types not listed here get no tool button, and types 1 and 89
                        // both show the web tool.
                        for (CaseFlowToolBean tool : data) {//初始化采集工具
                            switch (tool.evidType) {
                                case 5:
                                    mToolPhoto.setVisibility(View.VISIBLE);
                                    mToolPhoto.setTag(tool);
                                    break;
                                case 4:
                                    mToolCall.setVisibility(View.VISIBLE);
                                    mToolCall.setTag(tool);
                                    break;
                                case 6:
                                    mToolVideo.setVisibility(View.VISIBLE);
                                    mToolVideo.setTag(tool);
                                    break;
                                case 8:
                                    mToolRecord.setVisibility(View.VISIBLE);
                                    mToolRecord.setTag(tool);
                                    break;
                                case 14:
                                    mToolPush.setVisibility(View.VISIBLE);
                                    mToolPush.setTag(tool);
                                    break;
                                case 15:
                                    mToolScreen.setVisibility(View.VISIBLE);
                                    mToolScreen.setTag(tool);
                                    break;
                                case 16:
                                    mToolLocal.setVisibility(View.VISIBLE);
                                    mToolLocal.setTag(tool);
                                    break;
                                case 1:
                                case 89:
                                    mToolWeb.setVisibility(View.VISIBLE);
                                    mToolWeb.setTag(tool);
                                    break;
                            }
                        }

                        // The wait-audit tab is wanted when there is pending audit evidence or
                        // when the local-photo tool is shown. It is added when only two tabs exist
                        // and removed when there are three.
                        int inVisible = waitAuditList != null && waitAuditList.size() > 0 ? View.VISIBLE : mToolLocal.getVisibility();
                        if (inVisible == View.VISIBLE) {
                            if (mTabLayout.getTabCount() == 2) {
                                mTabLayout.addTab(mTabLayout.newTab().setText("待审核证据"));
                            }
                        } else {
                            if (mTabLayout.getTabCount() == 3) {
                                mTabLayout.removeTabAt(2);
                            }
                        }

                        // When the tab disappears while it is showing, selecting the first tab
                        // goes through the tab listener to onClick, which notifies the adapter;
                        // otherwise the adapter is notified here.
                        if (inVisible == View.GONE && adapter.tabType == R.id.item_wait) {
                            TabLayout.Tab tab = mTabLayout.getTabAt(0);
                            if (tab != null) tab.select();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Stops the refresh and loading indicators and recomputes the empty view for
                    // the current tab.
                    @Override public void onFinish() {
                        onLoadError();
                        mFreshLayout.finishRefreshing();
                        hideLoading();
                        updateEmptyView();
                    }
                });
    }

    /**
     * In milliseconds; the timer divides it by 1000, so it fires after 10 seconds.
     */
    private static final long REFRESH_PERIOD = 10000;

    /**
     * Runs only on the evidence tab while resumed, and reloads at most once per tick. The reload's
     * mapping calls refreshWebEvidence, which can schedule the next tick.
     */
    private void onRefreshTick(Long t) throws Exception {
        if (adapter.tabType != R.id.item_evid || !isResumed()) return;

        for (EvidBean evid : evidList) {//证据有任何一个处理中，则刷新当前流程数据
            if (evid.isNeedRefreshWeb()) {
                loadFlow(position, false);
                break;
            }
        }
    }

    private void checkWebRefresh() {
        // Called when the evidence tab is chosen; a null or empty list schedules nothing.
        if (evidList == null || evidList.size() == 0) return;

        boolean neeFresh = false;
        for (EvidBean evid : evidList) {//证据有任何一个处理中，则刷新当前流程数据
            if (neeFresh || evid.isNeedRefreshWeb()) {
                neeFresh = true;
                break;
            }
        }
        scheduleWebRefresh(neeFresh);
    }

    private void scheduleWebRefresh(boolean needRefresh) {
        // Throttled against lastWebRefreshTime. Example: after a schedule at 0 ms, a call at 4000
        // ms returns because 4000 < 10000, while a reload answered at 10500 ms schedules again.
        if (!needRefresh) return;

        long now = System.currentTimeMillis();
        if (now - lastWebRefreshTime < REFRESH_PERIOD) return;

        lastWebRefreshTime = now;
        refreshDisposable = Observable.timer(REFRESH_PERIOD/1000, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(t -> onRefreshTick(t));
    }

    /**
     * Called from the load's mapping after evidList is replaced, so it checks the merged list.
     */
    private void refreshWebEvidence() {
        if (evidList == null || evidList.isEmpty()) return;

        boolean neeFresh = false;
        for (EvidBean evid : evidList) {//证据有任何一个处理中，则刷新当前流程数据
            if (evid.isNeedRefreshWeb()) {
                neeFresh = true;
                break;
            }
        }
        scheduleWebRefresh(neeFresh);
    }

    /**
     * Copies variables and groups into the activity's flow only when the caseFlowIds match, so a
     * response for another flow does not overwrite the entry at position.
     */
    private void syncFlowBean(CaseFlowBean bean) {
        CaseEvidActivity activity = getCaseActivity();
        if (activity != null && activity.flowList != null) {
            CaseFlowBean localFlow = activity.flowList.get(position);
            if (TextUtils.equals(bean.caseFlowId, localFlow.caseFlowId)) {
                localFlow.varList = bean.varList;
                localFlow.groupList = bean.groupList;
            }
        }
    }

    /**
     * Closes any open swipe row on every touch before normal dispatch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent e) {
        SwipeItemLayout.closeAllItems(mRecyclerView, e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * bindViews must run before any view field is touched. The lists are created before the
     * adapter, and the adapter is created here because its initializers need the attached
     * activity.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews();
        evidList = new ArrayList<>();
        waitAuditList = new ArrayList<>();
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setText("该流程暂无证据");
        mFreshLayout.setEnableLoadmore(false);
        mFreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // Without flow info the refresh stops and the activity reloads the case data;
            // otherwise the current flow is reloaded with its tools hidden.
            @Override public void onRefresh(TwinklingRefreshLayout refreshLayout) {//刷新
                if (mFreshLayout == null) return;
                if (getFlowInfo() == null) {
                    mFreshLayout.finishRefreshing();
                    if (getActivity() instanceof CaseEvidActivity) {
                        ((CaseEvidActivity) getActivity()).loadCaseData();
                    }
                } else {
                    reloadFlow(position);
                }
            }
        });

        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 1 is RecyclerView's vertical orientation, so the divider line is drawn between rows.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), 1);
        decoration.setDrawable(getContext().getDrawable(R.drawable.line_divider));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(adapter = new FlowAdapter());

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                int po = tab.getPosition();
                // Tab index 0 maps to evidence, 1 to information, and any other index to
                // wait-audit.
                if (po == 0) onClick(mItemEvid);
                else if (po == 1) onClick(mItemInfo);
                else onClick(mItemWait);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The indicator is 26 dp wide, converted to pixels for this screen.
        mTabLayout.setTabIndicatorWidth(DensityUtils.dp2px(getContext(), 26));
        mTabLayout.addTab(mTabLayout.newTab().setText("证据"));
        // Only two tabs are added here; onSuccess adds the third when there is audit evidence or a
        // local-photo tool.
        mTabLayout.addTab(mTabLayout.newTab().setText("信息"));
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Disposes the pending timer so no tick runs after the view is gone; the returned value
        // replaces the field.
        refreshDisposable = EventBus.dispose(refreshDisposable);
    }

    @OnClick({R.id.flow_tips, R.id.item_info, R.id.item_evid, R.id.item_wait})
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the flow's description in a guidance dialog that cannot be cancelled by the
            // user; it returns early so the tab switch below is skipped.
            case R.id.flow_tips:
                CaseFlowBean.FlowInfo flowInfo = getFlowInfo();
                if (flowInfo == null) return;
                String tips = flowInfo.flowDesc;
                new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent).setCancelable(false).setTitle("取证指引").setMessage(tips).setPositiveButton("", null).show(getActivity());
                return;
            // No break here: the evidence tab first checks for a web refresh, then falls through
            // to the shared tab switch.
            case R.id.item_evid:
                checkWebRefresh();
            case R.id.item_info:
            case R.id.item_wait:
                // The clicked view id becomes tabType, which is the value the adapter's switch
                // statements compare against.
                adapter.tabType = v.getId();
                adapter.notifyDataSetChanged();
                updateEmptyView();
                break;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to EvidToolHelper so the capture tool that asked can continue.
        EvidToolHelper.onPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnClick({R.id.take_photo, R.id.push_video, R.id.take_record,
            R.id.take_video, R.id.take_call, R.id.take_web, R.id.take_screen, R.id.local_photo})
    public void onToolClick(View v) {
        // The tool bean comes from the tag that onSuccess set when it made the button visible.
        EvidToolHelper.startTool(this, getCaseActivity().caseBean, (CaseFlowToolBean) v.getTag());
    }
}

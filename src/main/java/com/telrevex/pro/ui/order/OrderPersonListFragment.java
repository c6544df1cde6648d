/*
 * Shows the people on an order in a pull-to-refresh list. Each row can be swiped to delete, has a
 * call button, and holds a wrapping list of role chips. A load makes two chained requests: it
 * first fetches the order's role catalogue and not-real-name count into fields, then fetches one
 * page of persons and binds them. Tapping a role chip once marks it for deletion and tapping it
 * again deletes it through the server; a trailing blank chip opens a picker built from the stored
 * catalogue. Successful adds, edits and role changes reload the list from page one.
 */
package com.telrevex.pro.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.bean.RoleBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.ui.cases.CaseDetailActivity;
import com.telrevex.pro.ui.main.OrderDetailActivity;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.dialog.DialogBuilder;
import core.app.dialog.SelectDialog;
import com.telrevex.http.ResponseBody;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import helper.util.PhoneUtils;
import common.util.ToastUtils;

import jacky.widget.AutoLineLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The order fields are filled only in onAttachContext, so they must be set before onViewCreated
 * starts the first refresh.
 */
public class OrderPersonListFragment extends BaseFragment {

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    /**
     * Page numbers start at 1. Every full reload resets this to 1 first, and any value above 1
     * makes the adapter append instead of replace.
     */
    private int pageIndex = 1;
    /**
     * This is the number of persons requested per page.
     */
    private int pageSize = 6;
    /**
     * This is written from the roles response in fetchPersons and shown in the tips banner only
     * when the persons page is non-empty.
     */
    private int noRealNameCount;//没有实名数量
    /**
     * This holds the order's role catalogue and is null until the first roles response arrives.
     * The picker refuses to open while it is null, and a picked position indexes straight into
     * this list.
     */
    private List<RoleBean> roleList;

    public long orderId;
    public String orderNum;
    public String creatorId;
    private PersonAdapter adapter;
    private static final int REQUEST_ADD_PERSON = 2;
    private static final int REQUEST_EDIT_PERSON = 3;

    /**
     * This is static, so every instance shares it. It only grows, starting at 2: a catalogue of 3
     * roles raises it to 3, and a later catalogue of 1 keeps it at 3. A person shows the blank add
     * chip while holding fewer roles than this.
     */
    private static int maxRoleCount = 2;
    /**
     * This is set once in onViewCreated and decides whether the add button shows and whether
     * person details open as editable.
     */
    private boolean creator;
    @BindView(R.id.tipsContainer)
    public ViewGroup tipsContainer;
    @BindView(R.id.tv_tips)
    public TextView mTvTips;

    @BindView(R.id.btn_add)
    public TextView btnAdd;

    @BindView(R.id.layout_add)
    public ViewGroup addContainer;

    @Override
    public int getLayoutId() {
        return R.layout.order_person_list_fragment;
    }

    @Override
    public void onAttachContext(Context context) {
        // The fields are copied only when the host is OrderDetailActivity. Otherwise orderId stays
        // 0 and the strings stay null. The host's personName becomes creatorId and is later
        // checked with isOrderCreator.
        if (context instanceof OrderDetailActivity) {
            OrderDetailActivity activity = (OrderDetailActivity) context;
            orderId = activity.orderId;
            orderNum = activity.orderNum;
            creatorId = activity.personName;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch first collapses the open swipe rows, so tapping elsewhere closes a revealed
        // delete button.
        SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onEvent(int eventCode, Object object) {
        // Code 2 reloads from page one, code 17 only rebinds the current rows, and code 41 closes
        // swiped rows using the event passed as the payload.
        if (eventCode == 2) {
            pageIndex = 1;
            fetchPersons();
        } else if (eventCode == 17) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (eventCode == 41) {
            SwipeItemLayout.closeAllItems(mRecyclerView, (MotionEvent) object);
        }
    }

    public void updateNoRealNameTips(int noRealNameCount) {
        if (noRealNameCount > 0) {
            tipsContainer.setVisibility(View.VISIBLE);
            mTvTips.setText(getString(R.string.some_no_realname, noRealNameCount));
        } else {
            tipsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens leave the list as it is.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_ADD_PERSON:
            case REQUEST_EDIT_PERSON:
                pageIndex = 1;
                fetchPersons();
                break;
        }
    }

    @OnClick(R.id.layout_add)
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), OrderAddPersonActivity.class);
        intent.putExtra("title", getString(R.string.notary_tab_order_common));
        // Concatenating with an empty string always passes a String extra, even when orderNum is
        // null.
        intent.putExtra("orderNum", "" + orderNum);
        startActivityForResult(intent, REQUEST_ADD_PERSON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews();
        mEmptyView.setVisibility(View.GONE);
        // Load-more is switched off, so a pull always goes through onRefresh, which restarts at
        // page one.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                pageIndex = 1;
                fetchPersons();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageIndex++;
                fetchPersons();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PersonAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any scroll collapses every role chip that was marked for deletion.
                resetRoleDeleteState(-1);
            }
        });
        // This triggers onRefresh and with it the first fetchPersons call.
        mRefreshLayout.startRefresh();

        //判断是否为当前创建人
        creator = App.getCurrentUser() != null && App.getCurrentUser().isOrderCreator(creatorId);
        // Only the order's creator may add persons, so everyone else loses the add container.
        if (!creator) {
            addContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears canDelete on every role of every row. Only rows where a role was marked are notified,
     * so unchanged rows are not rebound.
     */
    private void resetRoleDeleteState(int curGroupPosition) {
        int groupCount = adapter.getItemCount();
        for (int i = 0; i < groupCount; i++) {
            PersonBean personBean = adapter.getItem(i);
            boolean hasDeleted = false;
            for (RoleBean roleBean : personBean.roleList) {
                if (roleBean.canDelete)
                    hasDeleted = true;
                roleBean.canDelete = false;
            }
            if (hasDeleted)
                adapter.notifyItemChanged(i);
        }
    }

    /**
     * Asks the server to remove the person from the case, sending the order number, the current
     * user's notary id and the person's id. On success it closes swiped rows and refetches with
     * the current pageIndex.
     */
    private void removeParticipant(int groupPosition, String notaryId, String id) {
        ApiClient.create(NfcApi.class).exitCase(orderNum + "", notaryId, id).compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show("协作用户退出案件");
                        SwipeItemLayout.closeAllItems(mRecyclerView, null);
                        fetchPersons();
                    }
                });
    }

    /**
     * concatMap holds back the persons request until the roles response has stored noRealNameCount
     * and roleList, so the later mapping step can rely on roleList. The persons request reads
     * pageIndex when the first response arrives, and the mapping step parses the rows into
     * PersonBean objects.
     */
    private void fetchPersons() {
        ApiClient.create(NfcApi.class).getOrderRoles(orderId + "")
                .concatMap(new Function<ResponseBody<JsonObject>, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> apply(@io.reactivex.annotations.NonNull ResponseBody<JsonObject> jsonObject) throws Exception {
                        JsonObject context = jsonObject.data;
                        // The count arrives as a JSON number read as a double, so 3.0 becomes 3.
                        noRealNameCount = (int) ResponseObserver.getDouble(context, "noRealNameCount");
                        Gson gson = new Gson();
                        roleList = gson.fromJson(context.get("roles"), new TypeToken<List<RoleBean>>() {
                        }.getType());
                        //继续请求
                        return ApiClient.create(NfcApi.class).getOrderPersons(orderId + "", pageIndex, pageSize);
                    }
                }).map(ResponseObserver.transform(response -> {
            com.google.gson.JsonElement rows = response.get("rows");
            Gson gson = new Gson();
            // With the default of 2 and a 4-role catalogue this becomes 4. A null catalogue counts
            // as 0 and leaves the value unchanged.
            maxRoleCount = Math.max(maxRoleCount, roleList == null ? 0 : roleList.size());
            return gson.fromJson(rows, new TypeToken<List<PersonBean>>() {
            }.getType());
        })).compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<PersonBean>>() {
                    @Override
                    public void onSuccess(List<PersonBean> beans) {
                        // A non-empty page replaces the list on page one and appends on later
                        // pages. An empty or null page replaces the data, shows the empty text and
                        // leaves the tips banner as it was.
                        if (beans != null && beans.size() > 0) {
                            mEmptyView.setVisibility(View.GONE);
                            updateNoRealNameTips(noRealNameCount);
                            adapter.updateData(beans, pageIndex > 1);
                        } else {
                            adapter.setData(beans);
                            mEmptyView.setText(getString(R.string.base_view_empty));
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Both indicators are stopped because this callback does not know whether
                        // a refresh or a load-more started the request.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * Binds one row per person. It also handles the phone and delete buttons, whose tag holds the
     * row position set in bindItem.
     */
    public class PersonAdapter extends BaseAdapter<PersonBean> implements View.OnClickListener {

        public LayoutInflater inflater;
        private String currentUserId;

        public PersonAdapter() {
            inflater = getLayoutInflater();
            // With no logged-in user this falls back to an empty string, so the self check
            // compares against a String and not null.
            currentUserId = App.getCurrentUser() != null ? App.getCurrentUser().userId : "";
        }

        /**
         * Returns true only when the host is CaseDetailActivity and its flow has finished. Under
         * any other host, roles can still be added.
         */
        private boolean isCaseFinished() {
            return getActivity() instanceof CaseDetailActivity && (
                    (CaseDetailActivity) getActivity()).hasFlowFinished();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.order_person_list_item, parent, false);
        }

        @Override
        public void onClick(View view) {
            // The tag is the row index stored in bindItem, so this resolves to the person on that
            // row.
            int groupPosition = (Integer) view.getTag();
            PersonBean personBean = getItem(groupPosition);
            //删除人员
            switch (view.getId()) {
                case R.id.btn_phone:
                    PhoneUtils.call(getContext(), personBean.userMobile);
                    break;
                case R.id.delete:
                    // Asks the user to confirm before calling removeParticipant. requireNonNull
                    // makes the positive button throw if no user is logged in when it is pressed.
                    new DialogBuilder()
                            .setLayout(R.layout.dialog_sign_layout)
                            .setStyle(R.style.DialogTranslucent)
                            .setCancelable(false)
                            .setTitle("人员删除")
                            .setMessage("您确定要删除" + personBean.userName + "吗？")
                            .setPositiveButton("删除", (dialog, which) -> removeParticipant(groupPosition, Objects.requireNonNull(App.getCurrentUser()).notaryCaseNotaryId, personBean.id))
                            .show(getActivity());
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Collapses marked role chips before leaving the list.
            resetRoleDeleteState(position);
            PersonBean personBean = getItem(position);
            boolean editable = isCreator();
            // The creator flag is passed both as the creator argument and as editable. Saving in
            // the detail screen returns REQUEST_EDIT_PERSON, which reloads the list from page one.
            OrderPersonDetailActivity.startForResult(OrderPersonListFragment.this, orderId + "", personBean.id, isCreator(), editable, personBean, orderNum, personBean.isCanApply(), REQUEST_EDIT_PERSON);
        }

        @Override
        public void bindItem(ViewHolder holder, PersonBean item, int indexInPageList) {
            holder.getTextView(R.id.name).setText(item.userName);
            holder.getTextView(R.id.account).setText("账号：" + item.userAccount);
            SwipeItemLayout itemView = (SwipeItemLayout) holder.itemView;
            TextView tag2 = holder.getTextView(R.id.tag2);
            ImageView btnPhone = holder.getImageView(R.id.btn_phone);
            ImageView ivSelf = holder.getImageView(R.id.iv_self);
            // The tag2 badge shows for persons without real-name verification.
            tag2.setVisibility(item.hasRealName ? View.GONE : View.VISIBLE);
            itemView.setCanSwipe(true);
            // The current user's own row shows a self marker instead of a call button. Other rows
            // hide the call button once that person has quit the case.
            if (item.userId.equals(currentUserId)) {
                ivSelf.setVisibility(View.VISIBLE);
                btnPhone.setVisibility(View.GONE);
            } else {
                ivSelf.setVisibility(View.GONE);
                btnPhone.setVisibility(item.isQuitCase() ? View.GONE : View.VISIBLE);
            }
            View btnDelete = holder.getView(R.id.delete);
            btnDelete.setTag(indexInPageList);
            btnDelete.setOnClickListener(this);
            btnPhone.setTag(indexInPageList);
            btnPhone.setOnClickListener(this);
            //角色列表
            RecyclerView roleList = (RecyclerView) holder.getView(R.id.role_list);
            roleList.setLayoutManager(new AutoLineLayoutManager());
            BaseAdapter<RoleBean> roleBeanAdapter = new RoleAdapter(indexInPageList);
            //角色
            ensureAddRole(item.roleList);
            roleBeanAdapter.setData(item.roleList);
            roleList.setAdapter(roleBeanAdapter);
        }

        /**
         * Appends one blank RoleBean, with a null id, as the add chip. It does this when the list
         * has fewer roles than getMaxRoleCount and the case is not finished. The last-element
         * check stops rebinds from stacking blanks: with a maximum of 2, [A] becomes [A, blank],
         * and a rebind sees the null id and adds nothing. [A, B] is left as it is.
         */
        private void ensureAddRole(List<RoleBean> roleBeans) {
            if (roleBeans == null)
                roleBeans = new ArrayList<>();
            if (roleBeans.size() < OrderPersonListFragment.getMaxRoleCount() && !isCaseFinished()) {
                if (roleBeans.size() == 0 || roleBeans.get(roleBeans.size() - 1).id != null)
                    roleBeans.add(new RoleBean());
            }
        }

        //角色样式
        public class RoleAdapter extends BaseAdapter<RoleBean> implements View.OnClickListener {
            /**
             * This is the owning person's row index in the outer adapter, used to look up the
             * PersonBean and reset the delete marks.
             */
            private int groupPosition;

            public RoleAdapter(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.item_role, parent, false);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.root:

                        // Inside a case, the case is reloaded first, and role edits are refused
                        // once a flow has finished. Other hosts handle the tap at once.
                        if (getActivity() instanceof CaseDetailActivity) {
                            CaseDetailActivity activity = (CaseDetailActivity) getActivity();
                            activity.loadCase(() -> {
                                if (activity.hasFlowFinished()) {
                                    ToastUtils.show("案件有已完成流程，无法修改设置角色");
                                } else {
                                    handleRoleClick((Integer) view.getTag());
                                }
                            });
                        } else {
                            handleRoleClick((Integer) view.getTag());
                        }
                        break;
                }
            }

            /**
             * A tap has three outcomes. A blank chip clears all marks and opens the picker. A
             * marked chip sends a delete. Any other chip clears every mark and then marks itself,
             * so a delete takes two taps.
             */
            private void handleRoleClick(int childPosition) {
                RoleBean roleBean = getItem(childPosition);
                PersonBean personBean = OrderPersonListFragment.this.adapter.getItem(groupPosition);
                if (roleBean.id == null) {
                    resetRoleDeleteState(groupPosition);
                    //添加
                    showRolePicker(childPosition, personBean);
                } else {
                    if (roleBean.canDelete) {
                        //删除
                        updateParticipant(childPosition, true, roleBean.participantType, personBean.id);
                    } else {
                        resetRoleDeleteState(groupPosition);
                        //展开删除按钮
                        roleBean.canDelete = true;
                        // Only this row's chips are rebound here; resetRoleDeleteState has already
                        // notified the outer rows it changed.
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void bindItem(ViewHolder holder, RoleBean item, int indexInPageList) {
                holder.getTextView(R.id.content).setText(item.participantTypeName);
                View root = holder.getView(R.id.root);
                // The selected state and the clear icon both follow canDelete, so a marked chip
                // looks different from the rest.
                root.setSelected(item.canDelete);
                holder.getView(R.id.clear).setVisibility(item.canDelete ? View.VISIBLE : View.GONE);
                root.setTag(indexInPageList);
                root.setOnClickListener(this);
            }

            /**
             * The picker is refused for persons without order real-name verification and when the
             * catalogue has not loaded. It builds one unselected StepBean per catalogue entry, in
             * order, so a picked position maps straight back to roleList.
             */
            private void showRolePicker(int roleIndex, PersonBean personBean) {
                if (!personBean.isOrderRealName()) {
                    ToastUtils.show("当前用户未实名，不能设置角色");
                    return;
                }
                if (roleList == null) {
                    ToastUtils.show("参与角色未配置");
                    return;
                }
                List<StepBean> stepBeans = new ArrayList<>();
                for (RoleBean roleBean : roleList) {
                    stepBeans.add(new StepBean(roleBean.value, roleBean.name, false));
                }
                new RoleBean().id = personBean.id;
                new SelectDialog()
                        .setItems(stepBeans)
                        .setOnItemClickListener((parent, view, position, id) -> onRoleSelected(roleIndex, personBean, parent, view, position, id))
                        .show(getActivity());
            }

            private void onRoleSelected(int roleIndex, PersonBean personBean, AdapterView parent, View view, int position, long id) {
                // The position indexes roleList because the picker items were built in the same
                // order. The role's name is sent as the update value.
                RoleBean item = roleList.get(position);
                updateParticipant(roleIndex, false, item.name, personBean.id);
            }

            /**
             * Sends the person id, the role value, the delete flag and the current user's notary
             * id. On success it shows a toast. A delete also drops the chip at once, and
             * startRefresh then goes through onRefresh to reload from page one.
             */
            private void updateParticipant(int roleIndex, boolean isDelete, String value, String id) {
                ApiClient.create(NfcApi.class).updatePersonRole(id, value, isDelete, App.getCurrentUser().notaryCaseNotaryId)
                        .compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show(isDelete ? "删除成功" : "添加成功");
                        if (isDelete) {
                            // This removes the role at the role index from this row.
                            // The refresh that follows rebuilds the list anyway.
                            RoleAdapter.this.removeItem(roleIndex);
                        }
                        mRefreshLayout.startRefresh();//全量更新下数据
                    }
                });
            }

        }
    }

    private boolean isCreator() {
        return creator;
    }

    public static int getMaxRoleCount() {
        return maxRoleCount;
    }
}

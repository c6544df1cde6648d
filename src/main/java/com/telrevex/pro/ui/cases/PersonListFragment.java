/*
 * Lists the people attached to one case in a pull-to-refresh list, where each row shows status
 * labels, a call button, swipe-to-delete and a nested row of role chips. The case comes from the
 * hosting CaseDetailActivity when the fragment attaches, so onAttachContext must run before
 * onViewCreated and the click handlers, which all read caseBean. loadPersons is the one reload
 * path: it fetches the case users, and parsePersons fills roles, maxRoleCount and noRealNameCount
 * as a side effect before onSuccess hands the tip count and the list to PersonAdapter. Adding a
 * person, returning from details, removing a user, pull-to-refresh and event 2 all end in
 * loadPersons, while role changes go to the server and then call the refresh layout.
 */
package com.telrevex.pro.ui.cases;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.dialog.DialogBuilder;
import core.app.dialog.SelectDialog;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.core.net.ApiClient;
import core.app.ui.base.BaseFragment;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import app.support.util.DensityUtils;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.bean.RoleBean;
import com.telrevex.pro.bean.StepBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.DrawableHelper;
import helper.util.PhoneUtils;
import common.util.ToastUtils;

import jacky.widget.AutoLineLayoutManager;
import jacky.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonListFragment extends BaseFragment {

    /**
     * Both request codes lead to a reload in onActivityResult, but only when the started screen
     * returns RESULT_OK.
     */
    private static final int REQUEST_ADD_PERSON = 2;
    private static final int REQUEST_PERSON_DETAIL = 3;



    @BindView(R.id.empty_view) public TextView mEmptyView;
    @BindView(R.id.recycler_view) public RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.tipsContainer) public ViewGroup tipsContainer;
    @BindView(R.id.tv_tips) public TextView mTvTips;
    @BindView(R.id.layout_add) public ViewGroup addContainer;
    /**
     * Set only when the host is CaseDetailActivity; onViewCreated, onClick and every server call
     * dereference it, so any other host leaves it null.
     */
    private CaseBean caseBean;

    /**
     * Written by parsePersons inside the load pipeline and read in onSuccess of the same load, so
     * it always reflects the latest response.
     */
    private int noRealNameCount;
    private PersonAdapter adapter;
    /**
     * Role options from the latest response; stays null before the first load or when the response
     * has no "roles", and showRoleDialog then shows a toast instead of a picker.
     */
    private List<RoleBean> roles;
    /**
     * Static, so shared by every instance of this fragment; it starts at 2 and only grows.
     * Example: a response with 3 roles raises it to 3, and a later response with 1 role leaves it
     * at 3.
     */
    private static int maxRoleCount = 2;
    /**
     * Computed in onViewCreated; it hides the add button, gates swiping and is passed on to the
     * detail screen.
     */
    private boolean canManage;//能不能管理协作人员

    @Override
    public void onAttachContext(Context context) {
        if (context instanceof CaseDetailActivity) {
            caseBean = ((CaseDetailActivity) context).caseBean;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_list_fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets SwipeItemLayout handle open rows for this touch before the normal dispatch runs.
        SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Zero or a negative count hides the bar; a count of 3 is formatted into the some_no_realname
     * string and the bar is shown.
     */
    public void updateNoRealNameTips(int noRealNameCount) {
        if (noRealNameCount > 0) {
            tipsContainer.setVisibility(View.VISIBLE);
            mTvTips.setText(getString(R.string.some_no_realname, noRealNameCount));
        } else {
            tipsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(int event, Object obj) {
        // Event 2 refetches from the server, while event 17 only rebinds the rows already held;
        // adapter is null until onViewCreated runs.
        if (event == 2) {//更新当前案件下的用户信息
            loadPersons();
        } else if (event == 17) {//刷新人员信息
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens leave the list as it is.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_ADD_PERSON || requestCode == REQUEST_PERSON_DETAIL) {
            loadPersons();
        }
    }

    @OnClick({R.id.layout_add})
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), AddPersonActivity.class);
        // Assumes the host is CaseDetailActivity; the case id is passed under the "index" key.
        String caseName = ((CaseDetailActivity) getActivity()).getTitleText();
        intent.putExtra("title", caseName);
        intent.putExtra("index", caseBean.caseId);
        startActivityForResult(intent, REQUEST_ADD_PERSON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView.setVisibility(View.GONE);
        // Load-more is switched off, so pull-down refresh is the only gesture that reaches
        // loadPersons.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                loadPersons();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PersonAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any scroll clears the delete state of every role chip; -1 matches no row.
                resetRoleDeleteState(-1);
            }
        });
        // The listener and adapter are set up above first, because this refresh starts the first
        // load and its onSuccess writes into adapter.
        mRefreshLayout.startRefresh();
        // Managing requires a logged-in user whom isCaseCreator accepts for this case's
        // storageUserId and sonUserId.
        canManage = App.getCurrentUser() != null && App.getCurrentUser().isCaseCreator(caseBean.storageUserId, caseBean.sonUserId);
        if (App.readOnly || !canManage) {
            addContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Serves as the single click listener for the phone and delete buttons of all rows; bindItem
     * tags each button with its row position, and onClick picks the action by view id.
     */
    public class PersonAdapter extends BaseAdapter<PersonBean> implements View.OnClickListener {

        public LayoutInflater inflater = getLayoutInflater();
        private String currentUserId;

        {
            // Captured once when the adapter is built, so a user change afterwards is not seen by
            // the self check in bindItem.
            currentUserId = App.getCurrentUser() != null ? App.getCurrentUser().userId : "";
        }

        /**
         * Returns false when the host is not CaseDetailActivity, which lets the placeholder chip
         * be added.
         */
        private boolean isCaseFinished() {
            FragmentActivity act = getActivity();
            if (act instanceof CaseDetailActivity) {
                return ((CaseDetailActivity) act).hasFlowFinished();
            }
            return false;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.person_list_item, parent, false);
        }

        @Override
        public void onClick(View view) {
            // The tag is the position stored in bindItem for the row that was bound.
            int index = (int) view.getTag();
            PersonBean bean = getItem(index);
            switch (view.getId()) {
                case R.id.btn_phone:
                    PhoneUtils.dial(getContext(), bean.userMobile);
                    break;
                case R.id.delete:
                    // Removal happens only after the user confirms in the dialog.
                    new DialogBuilder()
                            .setTitle("人员删除")
                            .setMessage("您确定要删除" + bean.userName + "吗？")
                            .setPositiveButton("删除", (dialog, which) -> confirmRemove(index, bean, dialog, which))
                            .show(getActivity());
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clears any pending role delete state before leaving. Creators and people who quit
            // open the detail screen with creatorView set.
            resetRoleDeleteState(position);
            PersonBean personBean = getItem(position);
            boolean creatorView = personBean.isQuitCase() || personBean.isCreator();
            PersonDetailActivity.start(PersonListFragment.this, caseBean.caseId, personBean.userId, canManage, creatorView, REQUEST_PERSON_DETAIL);
        }

        private void confirmRemove(int index, PersonBean bean, DialogInterface dialog, int which) {
            // On success removeUserFromCase reloads the whole list rather than removing the row
            // locally.
            removeUserFromCase(index, bean.userId);
        }

        /**
         * Builds a rounded pill label: 6dp horizontal and 1dp vertical padding, a 5dp corner
         * radius and 11sp text.
         */
        public View createLabelView(String msg, int bgColor, int textColor) {
            int padding5 = DensityUtils.dp2px(getContext(), 5);
            int padding1 = DensityUtils.dp2px(getContext(), 1);
            int padding6 = DensityUtils.dp2px(getContext(), 6);
            TextView view = new TextView(getContext());
            view.setText(msg);
            view.setBackground(new DrawableHelper.ShapeBuilder().color(bgColor).radius(padding5).build());
            view.setTextColor(textColor);
            view.setTextSize(11);
            view.setPadding(padding6, padding1, padding6, padding1);
            return view;
        }

        @Override
        public void bindItem(ViewHolder holder, PersonBean item, int position) {
            @SuppressLint("SetTextI18n") TextView name = holder.getTextView(R.id.name);
            name.setText(item.userName);

            @SuppressLint("SetTextI18n") TextView countView = holder.getTextView(R.id.count);
            countView.setText("已存证：" + item.evidCount);

            @SuppressLint("SetTextI18n") TextView accountView = holder.getTextView(R.id.account);
            accountView.setText("账号：" + item.userAccount);

            SwipeItemLayout swipeItemLayout = (SwipeItemLayout) holder.itemView;
            ImageView phoneView = holder.getImageView(R.id.btn_phone);
            ImageView selfView = holder.getImageView(R.id.iv_self);

            // Swiping is allowed only for an active collaborator, when the current user can manage
            // and the app is not read-only.
            boolean swipeEnable = !item.isCreator() && !item.isQuitCase();
            bindLabels(holder, item);
            swipeEnable = canManage && swipeEnable;
            swipeEnable = !App.readOnly && swipeEnable;
            swipeItemLayout.setCanSwipe(swipeEnable);

            // The user's own row shows the self marker instead of a call button; people who quit
            // get no call button.
            if (item.userId.equals(currentUserId)) {
                selfView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
            } else {
                selfView.setVisibility(View.GONE);
                phoneView.setVisibility(item.isQuitCase() ? View.GONE : View.VISIBLE);
            }
            View delView = holder.getView(R.id.delete);
            delView.setTag(position);
            delView.setOnClickListener(this);

            phoneView.setTag(position);
            phoneView.setOnClickListener(this);
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.role_list);
            // Each row gets a fresh layout manager and RoleAdapter because every person has their
            // own role list.
            recyclerView.setLayoutManager(new AutoLineLayoutManager());

            BaseAdapter<RoleBean> roleAdapter = new RoleAdapter(position);
            // The list is stored on the bean so that the placeholder lands in the bean's own list,
            // which resetRoleDeleteState and later rebinds see.
            if (item.roleList == null) {
                item.roleList = new ArrayList<>();
            }
            addPlaceholderRole(item.roleList);
            roleAdapter.setData(item.roleList);
            recyclerView.setAdapter(roleAdapter);
        }
        /**
         * Clears the container first so that recycled rows do not keep old labels; creator takes
         * precedence over quit, and only collaborators can get the extra not-real-name label.
         */
        public void bindLabels(ViewHolder holder, PersonBean item) {
            FlowLayout labels = (FlowLayout) holder.getView(R.id.labelContainer);
            labels.setRunSpacing(5);
            labels.setSpacing(5);
            labels.removeAllViews();
            if (item.isCreator()) {
                labels.addView((createLabelView("创建人",  0xffEEF5FF, 0xff2A81FF)));
            } else if (item.isQuitCase()){
                labels.addView(createLabelView("已退出",  0xffD4D4D4, 0xffFFFFFF));
            }else {
                labels.addView(createLabelView("协作人",  0x1901D171, 0xff01D171));
                if (!item.isRealName()) {
                    labels.addView(createLabelView("未实名",  0xffEFEFEF, 0xff212121));
                }
            }
        }
        private void addPlaceholderRole(List<RoleBean> roleList) {
            // bindItem stores a list on the bean before calling this, so a fresh list here is only
            // a fallback that is never stored back on the bean.
            if (roleList == null) {
                roleList = new ArrayList<>();
            }
            // The placeholder counts toward the size. With maxRoleCount 2, an empty list becomes
            // [placeholder] and [A] becomes [A, placeholder], while [A, B] gets none; the
            // last-item check stops a second placeholder from being added on rebind.
            if (roleList.size() < maxRoleCount
                    && !isCaseFinished()) {//最多maxRoleCount个角色
                //占位角色 添加新的角色的按钮
                if (roleList.size() == 0 || roleList.get(roleList.size() - 1).id != null) {
                    roleList.add(new RoleBean());
                }
            }
        }
        /**
         * groupPosition is the person row this adapter was bound for, and it is used to find the
         * PersonBean when a chip is clicked.
         */
        public class RoleAdapter extends BaseAdapter<RoleBean> implements View.OnClickListener {
            private int groupPosition;

            public RoleAdapter(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            /**
             * Runs as the callback passed to activity.loadCase; when the case flow has finished it
             * blocks role edits with a toast.
             */
            private void handleRoleClick(CaseDetailActivity activity, View view) {
                if (activity.hasFlowFinished()) {
                    ToastUtils.show("案件有已完成流程，无法修改设置角色");
                } else {
                    int index = (int) view.getTag();
                    onRoleClicked(index);
                }
            }

            /**
             * A click has three outcomes. The placeholder (id null) opens the picker, a chip
             * already in delete mode is deleted, and any other chip is put into delete mode.
             * Example: the first tap on chip A shows its clear icon, and a second tap deletes A.
             */
            private void onRoleClicked(int index) {
                RoleBean roleBean = getItem(index);
                PersonBean personBean = adapter.getItem(groupPosition);
                if (roleBean.id == null) {//添加角色
                    resetRoleDeleteState(groupPosition);
                    showRoleDialog(index, personBean);
                } else if (roleBean.canDelete) {//点击 删除
                    // Deletion sends the chip's participantType and the person's id field, not
                    // userId.
                    updateRole(index, true, roleBean.participantType, personBean.id);
                } else {//显示删除按钮
                    resetRoleDeleteState(groupPosition);
                    roleBean.canDelete = true;
                    notifyDataSetChanged();
                }
            }

            private void onRoleSelected(int pos, PersonBean personBean, AdapterView parent, View view, int index, long id) {
                // index is the dialog position, which matches roles because showRoleDialog builds
                // the items in the same order; adding sends the role name.
                RoleBean bean = roles.get(index);
                updateRole(pos, false, bean.name, personBean.id);
            }

            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.item_role, parent, false);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.root:
                        // Under CaseDetailActivity the case is loaded through loadCase before the
                        // click is handled; otherwise the click is handled directly.
                        if (getActivity() instanceof CaseDetailActivity) {
                            CaseDetailActivity activity = (CaseDetailActivity) getActivity();
                            activity.loadCase(() -> handleRoleClick(activity, v));
                        } else {
                            onRoleClicked((int) v.getTag());
                        }
                        break;
                }
            }

            @Override
            public void bindItem(ViewHolder holder, RoleBean item, int position) {
                TextView tv = holder.getTextView(R.id.content);
                tv.setText(item.participantTypeName);
                View view = holder.getView(R.id.root);
                // The selected state and the clear icon both follow canDelete.
                view.setSelected(item.canDelete);
                if (item.canDelete) {
                    holder.getView(R.id.root);
                    holder.getView(R.id.clear).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.root);
                    holder.getView(R.id.clear).setVisibility(View.GONE);
                }
                view.setTag(position);
                view.setOnClickListener(this);
            }

            private void updateRole(int pos, boolean delete, String value, String id) {
                ApiClient.create(CaseApi.class).updateCaseRole(delete, value, id)
                        .compose(ApiClient.applySchedulers())
                        .subscribe(new ResponseObserver<JsonObject>() {
                            @Override
                            public void onSuccess(JsonObject data) {
                                ToastUtils.show(delete ? "删除成功" : "添加成功");
                                // Only a deletion is applied locally, by removing the chip at pos,
                                // before the refresh layout call.
                                if (delete) {
                                    RoleAdapter.this.removeItem(pos);
                                }
                                mRefreshLayout.P();//刷新页面
                            }
                        });
            }

            private void showRoleDialog(int roleIndex, PersonBean bean) {
                // People without real-name status cannot get roles, even when roles are
                // configured.
                if (!bean.isRealName()) {
                    ToastUtils.show("当前用户未实名，不能设置角色");
                    return;
                }
                if (roles == null) {
                    ToastUtils.show("参与角色未配置");
                } else {//设置用户的角色
                    // Items are built in roles order so that the picked position indexes roles
                    // directly.
                    List items = new ArrayList<>();
                    for (RoleBean roleBean : roles) {
                        items.add(new StepBean(roleBean.value, roleBean.name, false));
                    }
                    RoleBean roleBean = new RoleBean();
                    roleBean.id = bean.id;
                    new SelectDialog()
                            .setItems(items)
                            .setOnItemClickListener((parent, view, pos, id) -> onRoleSelected(roleIndex, bean, parent, view, pos, id))
                            .show(getActivity());
                }
            }
        }
    }

    /**
     * Clears canDelete on every role of every loaded person and rebinds only the rows that had a
     * chip in delete mode.
     */
    private void resetRoleDeleteState(int dontReset) {
        int len = adapter.getItemCount();
        for (int i = 0; i < len; i++) {
            boolean reset = false;
            PersonBean personBean = adapter.getItem(i);
            if (personBean.roleList == null) {
                continue;
            }
            for (RoleBean roleBean : personBean.roleList) {
                if (roleBean.canDelete) {
                    reset = true;
                }
                roleBean.canDelete = false;
            }
            if (reset) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void removeUserFromCase(int index, String userId) {
        // The third argument is sent as an empty string; on success open swipe rows are closed and
        // the list is reloaded.
        ApiClient.create(CaseApi.class).removeCaseUser(caseBean.caseId, userId, "")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show("协作用户退出案件");
                        SwipeItemLayout.closeAllItems(mRecyclerView, null);
                        loadPersons();
                    }
                });
    }

    private Object parsePersons(JsonObject response) throws Exception {
        Gson gson = new Gson();
        // The value from getInt is cast to int before being stored.
        noRealNameCount = (int) ResponseObserver.getInt(response, "noRealNameCount");
        JsonElement personJson = response.get("caseUserList");
        // Gson returns null when the "roles" element is absent, which leaves roles null.
        roles = gson.fromJson(response.get("roles"), new TypeToken<List<RoleBean>>() {
        }.getType());
        // Example: if maxRoleCount is 2 and 4 roles arrive, it becomes 4 and rows can hold up to 3
        // real roles plus the placeholder.
        maxRoleCount = Math.max(maxRoleCount, roles == null ? 0 : roles.size());
        return gson.fromJson(personJson, new TypeToken<List<PersonBean>>() {
        }.getType());
    }

    private void loadPersons() {
        ApiClient.create(CaseApi.class).getCaseUsers(caseBean.caseId, "1")
                .map(ResponseObserver.transform(this::parsePersons))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<PersonBean>>() {
                    @Override
                    public void onSuccess(List<PersonBean> data) {
                        // The tips are updated before the list is swapped, both from the same
                        // response.
                        updateNoRealNameTips(noRealNameCount);
                        adapter.setData(data);
                    }

                    @Override
                    public void onFinish() {
                        mRefreshLayout.J();
                    }
                });
    }

}

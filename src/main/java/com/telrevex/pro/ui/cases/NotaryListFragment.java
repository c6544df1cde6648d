/*
 * Shows the people taking part in a case inside CaseDetailActivity, lets the user call them, and
 * lets permitted users add one by scanning a QR code. The fragment reads the case from its host
 * activity when attached. onViewCreated builds the adapter and then starts a refresh, whose
 * listener calls loadPersons. loadPersons fetches and parses the list, hands it to the adapter,
 * and ends the refresh. The add button asks for camera permission, then opens the QR flow under
 * the same request code, and a RESULT_OK from that flow triggers another refresh.
 */
package com.telrevex.pro.ui.cases;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import jacky.utils.PermissionUtils;
import app.widget.refresh.OnRefreshListener;

import helper.util.PhoneUtils;
import common.util.ToastUtils;

import java.util.List;

public class NotaryListFragment extends BaseFragment {
    /**
     * Used both as the permission request code and as the activity request code, so
     * onRequestPermissionsResult and onActivityResult both match on this one value.
     */
    private static final int CAMERA_REQUEST_CODE = 10;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.layout_add)
    public ViewGroup addContainer;
    @BindView(R.id.btn_add)
    public TextView btnAdd;
    /**
     * Set only when the host is a CaseDetailActivity; while it is null, loadPersons does nothing
     * and the QR intent cannot be built.
     */
    public CaseBean caseBean;
    /**
     * Created in onViewCreated; updateEmptyView and showPersons dereference it, so they must not
     * run before the view exists.
     */
    public ParticipantAdapter participantAdapter;

    /**
     * Reads the "caseUserList" member and deserializes it through a TypeToken, so Gson builds a
     * List of PersonBean rather than a raw list; if that member is absent the element is null and
     * Gson returns null.
     */
    private Object parsePersonList(JsonObject response) throws Exception {
        JsonElement element = response.get("caseUserList");
        return new Gson().fromJson(element, new TypeToken<List<PersonBean>>() {
        }.getType());
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_list_fragment;
    }

    @Override
    public void onAttachContext(Context context) {
        if (context instanceof CaseDetailActivity) {
            caseBean = ((CaseDetailActivity) context).caseBean;
        }
    }

    /**
     * Runs from onComplete, so the empty text tracks the adapter's contents after each load.
     */
    public final void updateEmptyView() {
        boolean isEmpty = participantAdapter.isEmpty();
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    public void loadPersons() {
        if (caseBean == null) {
            return;
        }
        // Fetches the case users for caseId with the fixed argument "2", parses the body with
        // parsePersonList, and applies the shared schedulers before subscribing.
        ApiClient.create(CaseApi.class)
                .getCaseUsers(caseBean.caseId, "2")
                .map(ResponseObserver.transform(this::parsePersonList))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<PersonBean>>() {
                    @Override
                    public void onSuccess(List<PersonBean> response) {
                        showPersons(response);
                    }

                    @Override
                    public void onComplete() {
                        // Ends the spinner started by startRefresh in onViewCreated or
                        // onActivityResult, then re-checks the empty view against the new data.
                        mRefreshLayout.finishRefreshing();
                        updateEmptyView();
                    }
                });
    }

    public final void showPersons(List<PersonBean> personBeans) {
        participantAdapter.setData(personBeans);
    }

    /**
     * Binds one row per PersonBean. The adapter is also the click listener for each row's phone
     * button, and it finds that row's item through the position stored in the button's tag.
     */
    public class ParticipantAdapter extends BaseAdapter<PersonBean> implements View.OnClickListener {
        public LayoutInflater inflater = getLayoutInflater();
        /**
         * Captured once, when the adapter is built; it is an empty string when no user is logged
         * in.
         */
        private String currentUserId = App.getCurrentUser() != null ? App.getCurrentUser().userId : "";

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.person_notary_list_item, parent, false);
            // Swiping is turned off so the row layout acts as a plain row.
            if (v instanceof SwipeItemLayout) {
                ((SwipeItemLayout) v).setCanSwipe(false);
            }
            return v;
        }

        @Override
        public void onClick(View v) {
            // The tag is the adapter position set in bindItem; only rows that have not quit get a
            // tag and this listener.
            PersonBean item = getItem((Integer) v.getTag());

            // An empty number stops the click with a toast before any dial attempt.
            if (TextUtils.isEmpty(item.userMobile)) {
                ToastUtils.show("当前手机号码为空");
                return;
            }

            if (v.getId() == R.id.btn_phone) {
                // getContext is null once the fragment is detached, so the call is skipped then.
                if (getContext() == null) return;
                PhoneUtils.call(getContext(), item.userMobile);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NotaryDetailActivity.startFromPerson(getActivity(), getItem(position));
        }

        @Override
        public void bindItem(ViewHolder h, PersonBean item, int position) {
            h.getTextView(R.id.name).setText(item.userName);
            h.getTextView(R.id.count).setText("已存证：" + item.evidCount);

            // A notaryJob of "1" selects the ic_participant_notary icon; any other value,
            // including null, gets ic_participant_worker.
            if ("1".equals(item.notaryJob)) {
                h.getImageView(R.id.tagIconView).setImageResource(R.mipmap.ic_participant_notary);
            } else {
                h.getImageView(R.id.tagIconView).setImageResource(R.mipmap.ic_participant_worker);
            }

            h.getTextView(R.id.tag).setText(item.getNotaryJob());

            h.getTextView(R.id.orgName).setText(item.orgName);
            TextView phone = h.getTextView(R.id.phone_num);
            ImageView iv_self = h.getImageView(R.id.iv_self);
            View btn_phone = h.getView(R.id.btn_phone);

            //退出案件
            if (item.isQuitCase()) {
                // A person who has quit shows the quit label and the number as plain text, with no
                // call button; other rows hide the text and show the button.
                h.getTextView(R.id.quit).setVisibility(View.VISIBLE);//已退出
                phone.setVisibility(View.VISIBLE);
                phone.setText(item.userMobile);
                btn_phone.setVisibility(View.GONE);
            } else {
                h.getTextView(R.id.quit).setVisibility(View.GONE);
                phone.setVisibility(View.GONE);
                btn_phone.setVisibility(View.VISIBLE);
                btn_phone.setOnClickListener(this);
                // The tag must be reset on each bind because recycled views keep the tag from the
                // row they showed before.
                btn_phone.setTag(position);
            }

            // The current user's own row shows the self marker and never a call button. For other
            // rows the button is set again from the quit state, because the earlier branch may
            // have shown it: a quit row ends GONE and an active row ends VISIBLE.
            if (item.userId.equals(currentUserId)) {
                iv_self.setVisibility(View.VISIBLE);
                btn_phone.setVisibility(View.GONE);
            } else {
                iv_self.setVisibility(View.GONE);
                btn_phone.setVisibility(item.isQuitCase() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the QR flow started under this code restarts the refresh, which
        // reloads the list through the listener.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mRefreshLayout.startRefresh();
        }
    }

    @OnClick(R.id.layout_add)
    public void onClick(View view) {
        // The outcome of this request arrives in onRequestPermissionsResult under
        // CAMERA_REQUEST_CODE.
        PermissionUtils.request(NotaryListFragment.this, CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // If permission is denied, a dialog is shown and the scanner does not open.
            if (!PermissionUtils.isGranted(permissions, grantResults)) {
                new DialogBuilder().setMessage("相机权限未开启").show(getActivity());
                return;
            }
            // The scanner gets the case and org ids and uses the same request code, so its
            // RESULT_OK reaches the refresh branch in onActivityResult.
            startActivityForResult(QrCodeRecognitionActivity.buildCaseIntent(getActivity(), caseBean.caseId, caseBean.orgId), CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before any of the fields below are used.
        bindViews();
        mEmptyView.setText("暂无案件参与公证人员");
        btnAdd.setText("添加公证人员");
        // The list comes in one request, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPersons();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is assigned here, before startRefresh, so loadPersons and updateEmptyView
        // find it non-null.
        mRecyclerView.setAdapter(participantAdapter = new ParticipantAdapter());
        // Starting the refresh runs the first load through the same listener that pull-to-refresh
        // uses.
        mRefreshLayout.startRefresh();

        //判断用户权限
        if (App.isAdmin()) {
            // Admins always keep the add button.
            return;
        }

        // A user who is not an org manager keeps the add button only as case creator; an org
        // manager who is not an admin skips this check and loses the button. For example, a
        // creator who is not an org manager returns early, while the same user flagged as org
        // manager reaches the GONE line.
        if (!App.isOrgManager) {
            //判断是否为案件创建人
            UserBean currentUser = App.getCurrentUser();
            if (currentUser.isCaseCreator(caseBean.storageUserId, caseBean.sonUserId)) {
                return;
            }
        }
        addContainer.setVisibility(View.GONE);
    }
}

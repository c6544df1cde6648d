/*
 * Drives the "mine" profile screen: it shows the user's avatar, name, organization, job, online
 * status and whether a hand signature is set, and opens related settings pages. The header comes
 * from App.getCurrentUser, while the client list, signature state and status changes are loaded
 * through the client service and network APIs. A pick from one of the SelectDialogs becomes a
 * request, and only a successful response updates the header views. The client list is refreshed
 * on every resume and read when the organization picker opens. Status, signature and module
 * visibility are refreshed again whenever the fragment becomes visible after being hidden.
 */
package com.telrevex.pro.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.mine.AboutAppActivity;
import com.telrevex.pro.ui.mine.PersonalInfoActivity;
import com.telrevex.service.bean.ClientBean;
import com.zenvatro.widget.ShapeTextView;

import core.app.dialog.SelectDialog;
import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import com.common.http.UserApi;
import core.app.router.PageRouter;
import com.telrevex.pro.AppConfig;
import com.app.common.EventBus;
import core.app.ui.base.BaseFragment;
import core.app.client.ClientManager;
import com.google.gson.JsonObject;
import com.lib.util.ActivityNavigator;
import com.util.tools.NumberUtils;

import common.util.ToastUtils;
import support.util.ImageLoader;
import app.util.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    @BindView(R.id.item_pos)
    public TextView myPosition;
    @BindView(R.id.logo)
    public ImageView mIvLogo;
    @BindView(R.id.name)
    public TextView mTvName;
    @BindView(R.id.org)
    public TextView mTvOrg;
    @BindView(R.id.tvStatus)
    public ShapeTextView tvStatus;
    @BindView(R.id.clear_cache)
    public View clear_cache;
    @BindView(R.id.btnCode)
    public View btnCode;
    @BindView(R.id.restore_evid)
    public View restore_evid;
    @BindView(R.id.tvVersion)
    public TextView tvVersion;
    @BindView(R.id.tvSignTips)
    public TextView tvSignTips;
    @BindView(R.id.signatureContainer)
    public View signatureContainer;

    /**
     * Replaced on every resume by loadClients; the organization picker copies it before showing
     * choices.
     */
    private final List<ClientBean> clients = new ArrayList<>();
    /**
     * Request codes checked in onActivityResult to tell the personal-info result from the
     * signature result.
     */
    private static final int REQUEST_PERSONAL_INFO = 13;
    private static final int REQUEST_SIGNATURE = 14;

    /**
     * Re-reads the current user from the server by id, then shows only whether a hand signature
     * image exists.
     */
    private void loadHandSignature()
    {
        HttpClient.create(UserApi.class)
                .getUserInfo(App.getCurrentUser().id)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean bean) {
                        showSignatureTips(bean.handSignImage);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Maps the stored status string to the view codes 1, 2 and 3. Any other string leaves the
     * label as it was, which after onViewCreated is "online".
     */
    private void syncOnlineStatus()
    {
        String status = App.getCurrentUser().onlineStatus;
        switch (status) {
            //在线
            case "ONLINE":
                showStatusView(1);
                break;
            //忙线
            case "BUSY":
                showStatusView(2);
                break;
            //离线
            case "OFFLINE":
                showStatusView(3);
                break;
            default:
                break;
        }
    }

    /**
     * The position indexes the snapshot list built when the dialog opened, not the live clients
     * list. The loading dialog opens on start and closes on finish, and the header is rebuilt from
     * the current user on success.
     */
    private void onClientSelected(List<ClientBean> clientBeans, AdapterView<?> parent, View view, int position, long id)
    {
        ClientBean clientBean = clientBeans.get(position);
        ClientManager.getInstance().getService().switchClient(clientBean).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<String>() {
            @Override
            public void onSuccess(String result)
            {
                updateUserInfo(App.getCurrentUser());
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart()
            {
                super.onStart();
                showLoading();
            }
        });
    }

    /**
     * Skips the request when the chosen job equals the stored one. On success the label, the
     * cached user and the saved user are all updated together.
     */
    private void saveNotaryJob(int job, String text)
    {
        if (job == App.getCurrentUser().notaryJob) return;
        HttpClient.create(NfcApi.class)
                .updateNotaryJob(job)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response)
                    {
                        myPosition.setText(text);
                        UserBean userBean = App.getCurrentUser();
                        userBean.notaryJob = job;
                        App.getInstance().saveUser(userBean);
                    }
                });
    }

    /**
     * The evidence-restore, cache and QR-code entries are all shown or all hidden, depending on
     * whether the case module is enabled.
     */
    private void updateVisibility()
    {
        if (FirstFragment.isCaseModuleEnabled()) {
            restore_evid.setVisibility(View.VISIBLE);
            clear_cache.setVisibility(View.VISIBLE);
            btnCode.setVisibility(View.VISIBLE);
        } else {
            restore_evid.setVisibility(View.GONE);
            clear_cache.setVisibility(View.GONE);
            btnCode.setVisibility(View.GONE);
        }
    }

    /**
     * With fewer than two clients there is nothing to switch to, so no dialog opens. A copy is
     * taken so the indexes the dialog reports still match if loadClients replaces the list while
     * it is open.
     */
    private void showOrgPicker()
    {
        if (clients.size() < 2) return;

        List<ClientBean> clientBeans = new ArrayList<>(clients);

        UserBean userBean = App.getCurrentUser();
        String orgId = userBean == null ? null : userBean.getOrgId();
        List<StepBean> stepBeans = new ArrayList<>();
        for (ClientBean clientBean : clientBeans) {
            // The flag is true for the client whose id equals the user's organization id. With no
            // user, orgId is null and only a client with a null id matches.
            stepBeans.add(new StepBean(clientBean.getClientName(), "", TextUtils.equals(orgId, clientBean.getId())));
        }

        new SelectDialog()
                .setItems(stepBeans)
                .setOnItemClickListener((parent, view, position, id) -> MineFragment.this.onClientSelected(clientBeans, parent, view, position, id))
                .show(getActivity());
    }

    /**
     * Codes 1, 2 and 3 mean online, busy and offline and set a green, red or gray dot; any other
     * code changes nothing.
     */
    private void showStatusView(int status)
    {
        switch (status) {
            case 1:
                tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.round_green, 0, 0, 0);
                tvStatus.setText("在线");
                break;
            case 2:
                tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.round_red, 0, 0, 0);
                tvStatus.setText("忙线");
                break;
            case 3:
                tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.round_gray, 0, 0, 0);
                tvStatus.setText("离线");
                break;
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.mine_fragment;
    }

    private void setOnlineStatus(final int status)
    {
        // Schedulers are applied as for the other requests; the view changes only after
        // success.
        ClientManager.getInstance().getService().setOnlineStatus(status).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<Integer>() {
            @Override
            public void onSuccess(Integer result)
            {
                // The label changes only after the server accepts the status.
                ToastUtils.show("状态设置成功");
                showStatusView(status);
            }
        });
    }

    /**
     * Returns quietly when the view is not bound. The raw value is kept in the tag, and a null or
     * empty value reads as "not set".
     */
    private void showSignatureTips(String tips)
    {
        if (tvSignTips == null){
            return;
        }
        tvSignTips.setTag(tips);
        tvSignTips.setText(TextUtils.isEmpty(tips) ? "未设置" : "已设置");
    }

    /**
     * The arrow is shown only outside single-client mode and with two or more clients.
     * setCompoundDrawables uses the drawable's own bounds, hence the 12 by 12 setBounds. Without a
     * context no drawable is loaded and no arrow appears.
     */
    private void loadClients()
    {
        ClientManager.getInstance().getService().getClients().compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<List<ClientBean>>() {
            @Override
            public void onSuccess(List<ClientBean> list)
            {
                clients.clear();
                clients.addAll(list);

                // 只有一个选项时，不显示icon
                if (!AppConfig.getInstance().isSingleClientMode() && list.size() >= 2){
                    Context context = getContext();
                    Drawable drawable = null;
                    if (context != null) {
                        drawable = ContextCompat.getDrawable(context, R.mipmap.ic_right_arrow);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 12, 12);
                        }
                    }
                    mTvOrg.setCompoundDrawables(null, null, drawable, null);
                }else {
                    mTvOrg.setCompoundDrawables(null, null, null, null);
                }
            }
        });
    }

    /**
     * Returns on a null user. Once the header is filled, event 44 is posted on the app event bus.
     */
    public void updateUserInfo(UserBean userBean)
    {
        if (userBean == null) return;

        ImageLoader.loadAvatar(this, mIvLogo, userBean.avatarId, false);
        mTvName.setText(userBean.getPersonName());
        mTvOrg.setText(userBean.getOrgName());
        this.myPosition.setText(userBean.getNotaryJobDesc());
        EventBus.getInstance().post(44);
    }

    /**
     * Results other than RESULT_OK are ignored. After a signature result the returned file id is
     * shown at once, and the state is then re-read from the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_PERSONAL_INFO) {
            UserBean userBean = App.getCurrentUser();
            if (userBean != null) {
                ImageLoader.loadAvatar(this, mIvLogo, userBean.avatarId, false);
            }
        }
        else if (requestCode == REQUEST_SIGNATURE) {
            String fileId = data.getStringExtra("fileId");
            if (fileId != null) {
                showSignatureTips(fileId);
            }
            loadHandSignature();
        }
    }

    @OnClick({R.id.sign,R.id.tvStatus, R.id.my_info, R.id.my_position,
            R.id.about, R.id.clear_cache, R.id.function_settings, R.id.restore_evid, R.id.org, R.id.btnCode})
    public void onClick(View v)
    {

        switch (v.getId()) {
            case R.id.tvStatus:
                List<StepBean> list = new ArrayList<>();
                list.add(new StepBean("在线", "", false));
                list.add(new StepBean("离线", "", false));
                list.add(new StepBean("忙线", "", false));
                new SelectDialog().setItems(list)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // The dialog lists online, offline, busy, but the status codes are
                                // ordered 1 online, 2 busy, 3 offline. Position 0 therefore sends
                                // 1, position 1 sends 3, and position 2 sends 2.
                                int status;
                                switch (position) {
                                    case 0:
                                        status = 1;
                                        break;
                                    case 1:
                                        status = 3;
                                        break;
                                    default:
                                        status = 2;
                                        break;
                                }
                                setOnlineStatus(status);
                            }
                        })
                        .show(getActivity());
                break;
            case R.id.my_info:
                EventTracker.onEvent(getActivity(), "me_click", "账号与安全");
                ActivityNavigator.startForResult(this, PersonalInfoActivity.class, REQUEST_PERSONAL_INFO);
                break;
            case R.id.my_position:
                List<StepBean> list1 = new ArrayList<>();
                list1.add(new StepBean("公证员", "1", false));
                list1.add(new StepBean("工作人员", "0", false));
                new SelectDialog()
                        .setItems(list1)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Each item's content string holds the job code, so picking
                                // "notary" parses "1" into 1 and picking "staff" parses "0" into
                                // 0.
                                StepBean bean = list1.get(position);
                                saveNotaryJob(NumberUtils.parseInt(bean.content), bean.getTitle());
                            }
                        }).show(getActivity());
                break;
            case R.id.clear_cache:
                EventTracker.onEvent(getActivity(), "me_click", "清除缓存");
                ActivityNavigator.start(getActivity(), VideoCacheActivity.class);
                break;
            case R.id.about:
                EventTracker.onEvent(getActivity(), "me_click", "关于");
                ActivityNavigator.start(getActivity(), AboutAppActivity.class);
                break;
            case R.id.function_settings: {
                EventTracker.onEvent(getActivity(), "me_click", "设置");
                ActivityNavigator.start(getActivity(), SettingsActivity2.class);
                break;
            }

            case R.id.restore_evid: {
                EventTracker.onEvent(getActivity(), "me_click", "证据还原");
                ActivityNavigator.start(getActivity(), RestoreEvidActivity.class);
                break;
            }
            case R.id.org:
                showOrgPicker();
                break;
            case R.id.btnCode:
                ActivityNavigator.start(getActivity(), MyQrcodeActivity.class);
                break;
            case R.id.sign:
                EventTracker.onEvent(getActivity(), "me_click", "签名");
                PageRouter.open(getActivity(), "userSignature");
                break;
        }
    }

    /**
     * The status label starts as online and is then corrected from the stored user status.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        View textView = ActivityNavigator.findView(view, R.id.text);
        textView.setVisibility(View.GONE);

        tvVersion.setText("版本号2.1.6.148");
        updateUserInfo(App.getCurrentUser());

        bindViews();
        showStatusView(1);
        syncOnlineStatus();
        loadHandSignature();
        updateVisibility();
        // The signature row appears only when the app configuration enables signatures.
        signatureContainer.setVisibility(AppConfig.getInstance().isSignatureEnabled() ? View.VISIBLE : View.GONE);
        bindViews();
    }

    /**
     * Hidden fragments miss changes made elsewhere, so status, module visibility and signature
     * state are refreshed each time the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            syncOnlineStatus();
            updateVisibility();
            loadHandSignature();
        }
    }

    /**
     * Reloads the client list on each resume so the organization picker and its arrow reflect the
     * latest clients.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        loadClients();
    }
}

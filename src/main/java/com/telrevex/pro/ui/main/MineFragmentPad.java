/*
 * Drives the personal page: it fills a header with the current user's avatar, name, organization,
 * job and online status, and swaps a child fragment into mine_layout_container for the account,
 * about and settings tabs. Clicks arrive through onClick, which either switches tabs, starts
 * another screen, or opens a SelectDialog. A pick from that dialog is sent to the server, and the
 * header changes only in the success callback. The last fetched client list is kept in clientList,
 * reloaded on every resume, and decides whether the organization picker opens. onViewCreated sets
 * the first state, and onHiddenChanged repeats the refreshes each time the page is shown again.
 */
package com.telrevex.pro.ui.main;

import com.google.gson.JsonObject;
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
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.mine.AboutAppFragemnt;
import com.telrevex.pro.ui.mine.PersonSignActivity;
import com.telrevex.pro.ui.mine.PersonalInfoFragment;
import com.telrevex.pro.ui.mine.SettingsFragment;
import com.telrevex.service.bean.ClientBean;
import com.zenvatro.widget.ShapeTextView;

import com.telrevex.pro.AppConfig;
import com.app.common.EventBus;
import core.app.ui.base.BaseFragment;
import core.app.client.ClientManager;
import core.app.dialog.SelectDialog;
import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import com.common.http.UserApi;
import com.lib.util.ActivityNavigator;
import com.util.tools.NumberUtils;

import support.util.FragmentSwitcher;
import support.util.ImageLoader;
import support.util.StatsUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MineFragmentPad extends BaseFragment {

    /**
     * Request codes matched in onActivityResult; REQUEST_SIGN is the one passed when starting the
     * signature screen from onClick.
     */
    private static final int REQUEST_AVATAR_EDIT = 13;
    private static final int REQUEST_SIGN = 14;

    @BindView(R.id.name)
    public TextView mTvName;
    @BindView(R.id.org)
    public TextView mTvOrg;//组织名称
    @BindView(R.id.logo)
    public ImageView mIvLogo;//头像
    @BindView(R.id.item_pos)
    public TextView myPosition;//我的职务
    @BindView(R.id.tvVersion)
    public TextView tvVersion;
    @BindView(R.id.tvSignTips)
    public TextView tvSignTips;

    @BindView(R.id.my_info)
    public TextView my_info;
    @BindView(R.id.about)
    public TextView about;
    @BindView(R.id.function_settings)
    public TextView function_settings;
    @BindView(R.id.tvStatus)
    public ShapeTextView tvStatus;

    @BindView(R.id.restore_evid)
    public View restore_evid; //证据还原
    @BindView(R.id.clear_cache)
    public View clear_cache;  //清除缓存
    @BindView(R.id.btnCode)
    public View btnCode;
    @BindView(R.id.signatureContainer)
    public View signatureContainer;

    /**
     * Replaced wholesale by loadClientList on each resume; showOrgPicker reads it and copies it
     * before building its dialog.
     */
    private final List<ClientBean> clientList = new ArrayList<>();

    public MineFragmentPad() {

    }

    /**
     * Reloads only the avatar from the stored current user, and does nothing while no user is
     * stored.
     */
    public void refreshAvatar() {
        UserBean userInfo = App.getCurrentUser();
        if (userInfo != null) {
            ImageLoader.loadAvatar(this, mIvLogo, userInfo.avatarId, false);
        }
    }

    /**
     * A null user leaves the header as it is; otherwise avatar, name, organization and job text
     * are overwritten from the given bean.
     */
    public void refreshUserInfo(UserBean user) {
        if (user == null) {
            return;
        }

        ImageLoader.loadAvatar(this, mIvLogo, user.avatarId, false);
        mTvName.setText(user.getPersonName());
        mTvOrg.setText(user.getOrgName());
        myPosition.setText(user.getNotaryJobDesc());
        // The account tab's fragment is found only if it was added under its simple class name as
        // tag; when found, it is told to redraw from the same user data.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PersonalInfoFragment fragment = (PersonalInfoFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(PersonalInfoFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.showUserInfo();
            }
        }
        EventBus.getInstance().post(44);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result is ignored, so data is read only for RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_AVATAR_EDIT:
                refreshAvatar();
                break;

            case REQUEST_SIGN:
                // The returned file id is shown at once, then loadHandSign fetches the stored
                // value from the server, which replaces it when that request succeeds.
                String signFileId = data.getStringExtra("fileId");

                if (signFileId != null) {
                    showSignFile(signFileId);
                }
                loadHandSign();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment_pad;
    }

    @OnClick(
            {R.id.my_info, R.id.about, R.id.function_settings, R.id.tvStatus,
                    R.id.restore_evid, R.id.clear_cache, R.id.my_position, R.id.btnCode, R.id.org, R.id.sign})
    public void onClick(View view) {
        // The three tab cases keep exactly one of my_info, about and function_settings selected,
        // and onHiddenChanged reads these flags to bring the same tab back.
        switch (view.getId()) {
            case R.id.my_info:
                StatsUtils.onEvent(getActivity(),"me_click","账号与安全");
                FragmentSwitcher.show(getActivity(),MineFragmentPad.class, PersonalInfoFragment.class, R.id.mine_layout_container);
                my_info.setSelected(true);
                about.setSelected(false);
                function_settings.setSelected(false);
                break;
            case R.id.about:
                StatsUtils.onEvent(getActivity(),"me_click","关于");
                FragmentSwitcher.show(getActivity(),MineFragmentPad.class, AboutAppFragemnt.class, R.id.mine_layout_container);
                my_info.setSelected(false);
                about.setSelected(true);
                function_settings.setSelected(false);
                break;
            case R.id.function_settings:
                StatsUtils.onEvent(getActivity(),"me_click","设置");
                FragmentSwitcher.show(getActivity(),MineFragmentPad.class, SettingsFragment.class, R.id.mine_layout_container);
                my_info.setSelected(false);
                about.setSelected(false);
                function_settings.setSelected(true);
                break;
            case R.id.tvStatus: {
                List<StepBean> pkgs = new ArrayList<>();
                pkgs.add(new StepBean("在线", "", false));
                pkgs.add(new StepBean("离线", "", false));
                pkgs.add(new StepBean("忙线", "", false));
                SelectDialog wheel = new SelectDialog()
                        .setItems(pkgs)
                        .setOnItemClickListener((parent, view1, position, id) -> {
                            // The rows are listed online, offline, busy, but the codes are 1, 3,
                            // 2; for example the second row, position 1, sends 3, which
                            // showOnlineStatus draws as the gray offline label.
                            final int onlineStatus;
                            switch (position) {
                                case 0:
                                    onlineStatus = 1;
                                    break;
                                case 1:
                                    onlineStatus = 3;
                                    break;
                                case 2:
                                default:
                                    onlineStatus = 2;
                                    break;
                            }
                            requestOnlineStatus(onlineStatus);
                        });
                wheel.show(getActivity());
                break;
            }
            case R.id.restore_evid:
                StatsUtils.onEvent(getActivity(),"me_click","证据还原");
                ActivityNavigator.start(getActivity(), RestoreEvidActivity.class);
                break;
            case R.id.clear_cache:
                StatsUtils.onEvent(getActivity(),"me_click","清除缓存");
                ActivityNavigator.start(getActivity(), VideoCacheActivity.class);
                break;
            case R.id.my_position: {
                List<StepBean> jobs = new ArrayList<>();
                jobs.add(new StepBean("公证员", "1", false));
                jobs.add(new StepBean("工作人员", "0", false));
                SelectDialog wheel = new SelectDialog()
                        .setItems(jobs)
                        .setOnItemClickListener((parent, view1, position, id) -> {
                            // Each row carries its job code as text in content, so picking the
                            // first row parses "1" into 1 and sends it with that row's title.
                            StepBean step = jobs.get(position);
                            int notaryJob = NumberUtils.parseInt(step.content);
                            saveNotaryJob(notaryJob, step.getTitle());
                        });
                wheel.show(getActivity());
                break;
            }
            case R.id.btnCode:
            {
                ActivityNavigator.start(getActivity(), MyQrcodeActivity.class);
            }
                break;
            case R.id.org:
                showOrgPicker();
                break;

            case R.id.sign:
                StatsUtils.onEvent(getActivity(),"me_click","签名");
                // The tag holds the signature file code last set by showSignFile, and is null if
                // no sign lookup has completed yet.
                PersonSignActivity.startFromFragment(this, (String)tvSignTips.getTag(), REQUEST_SIGN);
                break;
        }
    }

    private void saveNotaryJob(final int job, final String jobName) {
        // Choosing the job already stored sends no request. This assumes App.getCurrentUser() is non-null
        // here.
        if (job == App.getCurrentUser().notaryJob) {
            return;
        }

        // The label, the cached user and the stored user are all changed only on success, so a
        // failed request leaves the old job everywhere.
        HttpClient.create(NfcApi.class).updateNotaryJob(job)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        myPosition.setText(jobName);
                        UserBean user = App.getCurrentUser();
                        user.notaryJob = job;
                        App.getUserStore().saveUser(user);
                    }
                });
    }

    /**
     * The label is redrawn only after the server accepts the status; on failure the previous
     * status stays shown.
     */
    private void requestOnlineStatus(final int status) {
        ClientManager.getInstance()
                .getClientService()
                .setOnlineStatus(status)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer response) {
                        ToastUtils.show("状态设置成功");
                        showOnlineStatus(status);
                    }
                });
    }

    /**
     * Accepts the codes 1 (online, green), 2 (busy, red) and 3 (offline, gray); any other value
     * leaves the label unchanged.
     */
    private void showOnlineStatus(int onlineStatus) {
        switch (onlineStatus) {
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

    /**
     * Maps the server's status text to the same codes; any other string leaves whatever label is
     * already shown.
     */
    private void refreshOnlineStatus() {
        switch (App.getCurrentUser().onlineStatus) {
            case "ONLINE":
                showOnlineStatus(1);
                break;
            case "BUSY":
                showOnlineStatus(2);
                break;

            case "OFFLINE":
                showOnlineStatus(3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the organization arrow follows the server's current client
        // list.
        loadClientList();
    }

    private void loadClientList() {
        ClientManager.getInstance().getClientService().getClientList()
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<ClientBean>>() {
                    @Override
                    public void onSuccess(List<ClientBean> response) {
                        // Clearing first means the list holds exactly the latest response, with no
                        // entries left over from an earlier load.
                        clientList.clear();
                        clientList.addAll(response);

                        // the arrow hints that the organization can be switched
                        if (!AppConfig.getInstance().isSingleClientMode() && response.size() >= 2) {
                            Context context = getContext();
                            Drawable drawable = null;
                            if (context != null) {
                                drawable = ContextCompat.getDrawable(context, R.mipmap.ic_right_arrow);
                                if (drawable != null) {
                                    // setCompoundDrawables draws using the drawable's own bounds,
                                    // so they are set here to 12 by 12 pixels; a null context or
                                    // drawable leaves the right slot empty.
                                    drawable.setBounds(0, 0, 12, 12);
                                }
                            }

                            mTvOrg.setCompoundDrawables(null, null, drawable, null);

                        } else {
                            mTvOrg.setCompoundDrawables(null, null, null, null);
                        }
                    }
                });
    }

    private void showOrgPicker() {
        // With fewer than two clients there is nothing to switch to, so no dialog opens.
        if (clientList.size() < 2) {
            return;
        }

        // The lambda gets this snapshot, so a reload of clientList during a later resume cannot
        // shift which client a row position selects.
        List<ClientBean> clients = new ArrayList<>(clientList);
        UserBean user = App.getCurrentUser();
        // With no user, clientId stays null and no row is marked as current; TextUtils.equals
        // compares without throwing on null.
        String clientId = user == null ? null : user.getOrgId();

        List<StepBean> items = new ArrayList<>();
        for (ClientBean client : clients) {
            items.add(
                    new StepBean(
                            client.getClientName(),
                            "",
                            TextUtils.equals(clientId, client.getId())
                    )
            );
        }

        SelectDialog wheel = new SelectDialog()
                .setItems(items)
                .setOnItemClickListener((parent, view, position, id) -> onClientSelected(clients, parent, view, position, id));
        wheel.show(getActivity());
    }

    private void onClientSelected(List<ClientBean> clients, AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the snapshot from showOrgPicker, which was built in the same order
        // as the dialog rows.
        ClientBean client = clients.get(position);
        ClientManager.getInstance().getClientService().switchClient(client)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading indicator is shown when the request starts and hidden in
                        // onFinish.
                        MineFragmentPad.this.showLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        MineFragmentPad.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(String response1) {
                        // After a successful switch the header is redrawn from
                        // App.getCurrentUser() again.
                        refreshUserInfo(App.getCurrentUser());
                    }
                });
    }

    private void loadHandSign() {
        // Fetches the full user record only to read its handSignImage field.
        HttpClient.create(UserApi.class).getUserInfo(App.getCurrentUser().id)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(UserBean res) {
                        showSignFile(res.handSignImage);
                    }
                });
    }

    private void showSignFile(String fileCode) {
        // The view field is null once the binding has been cleared, and a request started earlier
        // can still deliver its result then.
        if (tvSignTips == null) {
            return;
        }
        tvSignTips.setTag(fileCode);
        // Null and empty codes both count as no signature.
        tvSignTips.setText(TextUtils.isEmpty(fileCode) ? "未设置" : "已设置");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page is shown again, status, evidence buttons and signature are refreshed,
        // and the selected tab's fragment is shown once more.
        if (!hidden) {
            refreshOnlineStatus();
            updateEvidenceButtons();
            loadHandSign();

            if (my_info.isSelected()) {
                FragmentSwitcher.show(getActivity(),MineFragmentPad.class, PersonalInfoFragment.class, R.id.mine_layout_container);
            }
            if (about.isSelected()) {
                FragmentSwitcher.show(getActivity(),MineFragmentPad.class, AboutAppFragemnt.class, R.id.mine_layout_container);
            }
            if (function_settings.isSelected()) {
                FragmentSwitcher.show(getActivity(),MineFragmentPad.class, SettingsFragment.class, R.id.mine_layout_container);
            }
        }
    }

    /**
     * The evidence restore, cache and code entries are shown or hidden together, following
     * FirstFragment.isCaseModuleEnabled().
     */
    private void updateEvidenceButtons() {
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ActivityNavigator.findView(view, R.id.text).setVisibility(View.GONE);
        tvVersion.setText("版本号2.1.6.148");
        refreshUserInfo(App.getCurrentUser());
        bindViews();
        // Draws online as the default first, so a user whose stored status is none of the three
        // known strings still sees a label.
        showOnlineStatus(1);
        refreshOnlineStatus();

        // The page always starts on the account tab, with its selection flags set to match.
        FragmentSwitcher.show(getActivity(),MineFragmentPad.class, PersonalInfoFragment.class, R.id.mine_layout_container);
        my_info.setSelected(true);
        about.setSelected(false);
        function_settings.setSelected(false);
        loadHandSign();
        updateEvidenceButtons();

        // The signature row is shown only when the app configuration enables signatures.
        signatureContainer.setVisibility(AppConfig.getInstance().isSignatureEnabled() ? View.VISIBLE : View.GONE);
    }
}

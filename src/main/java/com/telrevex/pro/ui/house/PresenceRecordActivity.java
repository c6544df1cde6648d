/*
 * Shows a presence record: participants, on-site details, people who refused to sign with their
 * reasons, signature images of those who signed, and a sign button with a signed/total count. The
 * start methods pass flowId, caseId, the record name and a preview flag as extras. In preview mode
 * it loads a preview by flow and case and hides the sign button; otherwise it loads the saved
 * record by flow id. loadData stores the response in detail, the build methods render it, and
 * onComplete switches between the content and a tappable empty view that reloads. A successful
 * signing is passed back to the caller as RESULT_OK and followed by a reload.
 */
package com.telrevex.pro.ui.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.DemolitionPersonBean;
import com.telrevex.pro.bean.PresenceRecordDetailBean;

import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import support.util.ImageLoader;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PresenceRecordActivity extends BaseActivity {

    /**
     * Request code for SignatureActivity; only a RESULT_OK for this code updates the record.
     */
    private static final int REQUEST_SIGN = 1;
    @BindView(R.id.live_person)
    public TextView tvLivePerson;
    @BindView(R.id.live_info)
    public TextView tvLiveInfo;
    @BindView(R.id.tvRefuse) // 拒绝签字人员
    public TextView tvRefuse;
    @BindView(R.id.time)
    public TextView tvTime;
    @BindView(R.id.name)
    public TextView tvName;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_single)
    public TextView btnSign;
    @BindView(R.id.empty_view)
    public TextView tvEmptyView;

    private SignPersonAdapter signAdapter;

    private String flowId;
    private String caseId;
    private boolean preview;
    private PresenceRecordDetailBean detail;

    public static void start(Activity activity, String flowId, String caseId, String recordName, boolean preview, int requestCode) {
        activity.startActivityForResult(newIntent(activity, flowId, caseId, recordName, preview), requestCode);
    }

    /**
     * Same as the Activity variant, but the result is delivered to the fragment.
     */
    public static void start(Fragment fragment, String flowId, String caseId, String recordName, boolean preview, int requestCode) {
        fragment.startActivityForResult(newIntent(fragment.getContext(), flowId, caseId, recordName, preview), requestCode);
    }

    /**
     * These extra keys must match the ones read in initView; the record name is stored under
     * "signRecordName".
     */
    private static Intent newIntent(Context context, String flowId, String caseId, String recordName, boolean preview) {
        Intent intent = new Intent(context, PresenceRecordActivity.class);
        intent.putExtra("flowId", flowId);
        intent.putExtra("caseId", caseId);
        intent.putExtra("signRecordName", recordName);
        intent.putExtra("preview", preview);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        flowId = getIntent().getStringExtra("flowId");
        caseId = getIntent().getStringExtra("caseId");
        preview = getIntent().getBooleanExtra("preview", false);

        // Three-column grid used for the signature images of people who have signed.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(signAdapter = new SignPersonAdapter());

        tvName.setText(getIntent().getStringExtra("signRecordName"));

        // Set before loading; updateContentVisibility applies the same rule again once data
        // arrives.
        btnSign.setVisibility(preview ? View.GONE : View.VISIBLE);
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN && resultCode == Activity.RESULT_OK) {
            // Tells the caller that the record changed, then reloads so the counts and images show
            // the new signature.
            setResult(Activity.RESULT_OK);
            loadData();
        }
    }

    private void loadData() {
        // The loading indicator is hidden in onComplete.
        showLoading(getString(R.string.loading));
        (preview
                ? ApiClient.create(NfcApi.class).getPreviewDetail(flowId, caseId)
                : ApiClient.create(NfcApi.class).getRecordDetail(flowId))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<PresenceRecordDetailBean>() {
                    @Override
                    public void onSuccess(PresenceRecordDetailBean data) {
                        // Stored even when null, so updateContentVisibility can show the empty
                        // view; the build steps below all read detail.
                        detail = data;
                        if (data == null) {
                            return;
                        }
                        buildParticipants();
                        buildLiveInfo();
                        buildSignStatus();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        updateContentVisibility();
                        hideLoading();
                    }
                });
    }

    private void updateContentVisibility() {
        if (this.detail == null) {
            tvEmptyView.setVisibility(View.VISIBLE);
            btnSign.setVisibility(View.GONE);
            ActivityNavigator.setVisibility(mRecyclerView, View.GONE);
        } else {
            tvEmptyView.setVisibility(View.GONE);
            btnSign.setVisibility(preview ? View.GONE : View.VISIBLE);
            ActivityNavigator.setVisibility(mRecyclerView, View.VISIBLE);
        }
    }

    /**
     * Group-tag entries are written as a bare heading followed by a line break, and other entries
     * use the presence_live_person format. The last "<br/>" in the text is then cut by its five
     * characters. For example, "Team<br/>" has its break at index 4, and replacing 4 to 9 leaves
     * "Team". A break at index 0 is kept, because the check is index > 0.
     */
    private void buildLiveInfo() {
        StringBuilder sb = new StringBuilder();
        for (DemolitionPersonBean data : detail.sceneInfoList) {
            if (data.groupTag) {
                sb.append(data.name).append("<br/>");
            } else {
                sb.append(getString(R.string.presence_live_person, data.name, nullToEmpty(data.content)));
            }

        }
        int index = sb.lastIndexOf("<br/>");
        if (index > 0) {
            sb.replace(index, index + 5, "");
        }

        // Html.fromHtml turns the collected markup into styled text.
        tvLiveInfo.setText(Html.fromHtml(sb.toString()));
    }

    private String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Same construction as buildLiveInfo, but every participant uses the person format and none is
     * treated as a heading.
     */
    private void buildParticipants() {
        StringBuilder sb = new StringBuilder();
        for (DemolitionPersonBean data : detail.participantList) {
            sb.append(getString(R.string.presence_live_person, data.name, nullToEmpty(data.content)));
        }
        int index = sb.lastIndexOf("<br/>");
        if (index > 0) {
            sb.replace(index, index + 5, "");
        }

        tvLivePerson.setText(Html.fromHtml(sb.toString()));
    }

    private void buildSignStatus() {
        // Preview mode shows a fixed placeholder instead of a sign time.
        tvTime.setText(preview ? "待定" : detail.signTime);

        StringBuilder sb = new StringBuilder();
        List<DemolitionPersonBean> listSigned = new ArrayList<>();
        int signCount = 0;
        // A null list counts as empty, so the button then reads 0/0.
        List<DemolitionPersonBean> signStatusList = detail.detailSignStatusList != null
                ? detail.detailSignStatusList : new ArrayList<>();
        // Refusals and signatures both count toward signCount, but only signed people reach the
        // image grid. Refusals go to the text instead. For example, with five entries, one refusal
        // and two signatures, the button shows 3/5 and the grid shows two items.
        for (DemolitionPersonBean data : signStatusList) {
            if (data.isRejectSign()) {
                sb.append(getString(R.string.presence_refuse_name
                        , data.name, nullToEmpty(data.rejectReason)));
                ++signCount;
            } else if (data.isSigned()) {
                listSigned.add(data);
                ++signCount;
            }
        }
        int index = sb.lastIndexOf("<br/>");
        if (index > 0) {
            sb.replace(index, index + 5, "");
        }

        int total = signStatusList.size();
        // Locale.CHINESE fixes the number formatting of the counter regardless of the device
        // locale.
        btnSign.setText(String.format(Locale.CHINESE, "签署%d/%d", signCount, total));

        signAdapter.setData(listSigned);

        tvRefuse.setText(Html.fromHtml(sb.toString()));
    }

    @OnClick({R.id.btn_single, R.id.empty_view})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_single: // 签字
                // Before any data has loaded, tapping sign does nothing.
                if (detail == null) {
                    return;
                }
                // A record with no signers shows a toast instead of opening an empty signing
                // screen.
                if (detail.detailSignStatusList == null || detail.detailSignStatusList.size() == 0) {
                    ToastUtils.show("当前现场记录无签署人");
                    return;
                }

                Intent intent = new Intent(this, SignatureActivity.class);
                intent.putExtra("signPersonList", detail.detailSignStatusList);
                startActivityForResult(intent, REQUEST_SIGN);
                break;
            case R.id.empty_view:
                // Tapping the empty view retries the load.
                loadData();
                break;
        }
    }

    public class SignPersonAdapter extends BaseAdapter<DemolitionPersonBean> {

        public LayoutInflater inflater = getLayoutInflater();

        private SignPersonAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.presence_sign_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, DemolitionPersonBean item, int position) {
            ImageView ivSign = holder.getImageView(R.id.image);
            TextView tvName = holder.getTextView(R.id.text);

            // Loads the signature image from the item's image URL into the grid cell.
            ImageLoader.load(getActivity(), ivSign, item.getImageUrl());
            tvName.setText(item.name);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.presence_record_activity;
    }
}

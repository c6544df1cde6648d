/*
 * Shows the electronic seals of one case and verifies them through NFC tag reads. The list comes
 * from one of two endpoints, depending on whether the case is old. It is then counted by status
 * and shown in NfcValidateAdapter. A tag read arrives through onNewIntent, and NfcHelper resolves
 * the tag's codes and the device location before submitValidation sends a verify request. On
 * success, a dialog lets the user either reverify, or tick a checkbox and confirm, which reloads
 * the list; the lifecycle callbacks forward to the shared nfcHelper, and locationInfo holds the
 * location that each request uses.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.NfcBean;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.core.dialog.ConfirmDialog;
import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import core.app.common.ui.cases.reader.NfcHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import io.reactivex.Observable;

import common.util.ToastUtils;

import jacky.widget.EmptyHintView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 电子封签校验列表
 */
public class NfcValidateListActivity extends BaseActivity {

    /**
     * Request kinds for submitValidation. Each selects a different CaseApi call, and MODE_VERIFY
     * also chooses the error dialog's title.
     */
    private static final int MODE_VERIFY = 1;
    private static final int MODE_REVERIFY = 2;
    private static final int MODE_CONFIRM = 3;

    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefreshLayout;

    @BindView(R.id.wait_nfc)
    public TextView mTvWaitNfc;

    @BindView(R.id.passed_nfc)
    public TextView mTvPassNfc;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.scroll_view)
    public View mScrollView;

    @BindView(R.id.empty_hint_view)
    public EmptyHintView mEmptyHintView;

    /**
     * Passed in the "caseBean" extra. Every request uses its caseId, so initView closes the screen
     * when the bean or its id is missing.
     */
    private CaseBean caseBean;
    private NfcValidateAdapter adapter;
    /**
     * The dialog currently shown for a validation, kept so onNewIntent can dismiss it before
     * handling a new read.
     */
    private DialogBuilder dialog;
    private NfcHelper nfcHelper;
    /**
     * Set by onLocationReady on each tag read. submitValidation sends nothing while it is null.
     */
    private LocationHelper.LocationInfo locationInfo;

    @Override
    public void initView(Bundle savedInstanceState) {
        caseBean = (CaseBean) getIntent().getSerializableExtra("caseBean");
        if (caseBean == null || TextUtils.isEmpty(caseBean.caseId)) {
            ToastUtils.show("封签校验，出现案件数据缺失");
            finish();
            return;
        }

        // Kept hidden until the first load result decides between showing the list and showing the
        // hint.
        mEmptyHintView.setVisibility(View.GONE);
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                fetchSignList();
            }
        });

        mScrollView.postDelayed(this::scrollToTop, 500);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.bg2)));
        mRecyclerView.addItemDecoration(decoration);
        adapter = new NfcValidateAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // Automatic verification is enabled before the helper starts. The lifecycle overrides
        // below pass pause, resume, destroy, activity results and permission results on to it.
        nfcHelper = new NfcHelper(this).setAutoVerify(true);
        nfcHelper.start();

        // Fires the refresh listener, so the first list load also goes through fetchSignList.
        mRefreshLayout.startRefresh();
    }

    @OnClick(R.id.empty_hint_view)
    public void onClick(View view) {
        // updateEmptyState hides the scroll view only after a failed load. Tapping the hint
        // therefore retries after a failure but does nothing when it just reports no data.
        if (mScrollView.getVisibility() == View.GONE) {
            fetchSignList();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch first closes any open swipe rows in the list, then dispatches normally.
        SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nfcHelper != null) {
            nfcHelper.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcHelper != null) {
            nfcHelper.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (nfcHelper != null) {
            nfcHelper.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nfcHelper != null) {
            nfcHelper.resume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tag read is ignored, with a toast, when the case data is missing.
        if (caseBean == null || TextUtils.isEmpty(caseBean.caseId)) {
            ToastUtils.show("封签校验，出现案件数据缺失");
            return;
        }
        // Reads that arrive while the helper is busy are dropped. Otherwise the old dialog is
        // closed, and a loading indicator stays up until the helper calls onLocationReady or its
        // failure callback hideLoading.
        if (nfcHelper != null && !nfcHelper.isBusy()) {
            dismissDialog();
            showLoading(getString(R.string.loading));
            nfcHelper.handleNewIntent(true, intent, this::onLocationReady, this::hideLoading);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (nfcHelper != null) {
            nfcHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.nfc_validate_list_activity;
    }

    /**
     * The helper passes the inner code first, but startVerification takes the outer code first,
     * hence the swapped order.
     */
    private void onLocationReady(String innerCode, String outerCode, LocationHelper.LocationInfo info) {
        this.locationInfo = info;
        startVerification(outerCode, innerCode);
    }

    /**
     * Negative button of the verify dialog. If the confirmation box is not ticked, nothing is sent
     * and the helper is released. Otherwise a MODE_CONFIRM request runs, and its success reloads
     * the list so counters and statuses update.
     */
    private void onConfirmVerify(String outerCode, String innerCode, DialogInterface dialog, int button) {
        ConfirmDialog dlg = (ConfirmDialog) dialog;
        boolean checked = dlg.isChecked();
        if (!checked) {
            ToastUtils.show("您还未确认");
            releaseNfcHelper();
            return;
        }

        dlg.setLoading(true);
        showLoading(getString(R.string.loading));
        submitValidation(outerCode, innerCode, MODE_CONFIRM, new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                releaseNfcHelper();
                hideLoading();
                ToastUtils.show("验证成功");
                fetchSignList();
            }
        });
    }

    /**
     * Neutral button of the verify dialog. It sends the same codes as MODE_REVERIFY, and its
     * success only releases the helper.
     */
    private void onOutCodeConfirmed(String outCode, String innerCode, DialogInterface dialog, int button) {
        ((ConfirmDialog) dialog).setLoading(true);
        submitValidation(outCode, innerCode, MODE_REVERIFY, new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                releaseNfcHelper();
            }
        });
    }

    /**
     * First request for a fresh read. Only when it succeeds does the user get the dialog offering
     * reverify or confirm.
     */
    private void startVerification(String outCode, String innerCode) {
        submitValidation(outCode, innerCode, MODE_VERIFY, new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                showVerifyDialog(outCode, innerCode);
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void releaseNfcHelper() {
        if (nfcHelper != null) {
            nfcHelper.release();
        }
    }

    /**
     * For old cases, the response is a JSON object whose "signList" member parseSignList turns
     * into a list; other cases use getSignList, whose result the observer takes as the list
     * itself. Success updates counters, adapter and hint, completion ends the refresh animation,
     * and an error switches to the failure hint.
     */
    private void fetchSignList() {
        Observable request;
        if (caseBean.isOldCase()) {
            request = ApiClient.create(CaseApi.class).getCaseSigns(caseBean.caseId, null, null, null)
                    .map(ResponseObserver.transform(this::parseSignList));
        } else {
            request = ApiClient.create(CaseApi.class).getSignList(caseBean.caseId);
        }
        request.compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<NfcBean>>() {

                    @Override
                    public void onSuccess(List<NfcBean> response) {
                        updateCounters(response);
                        adapter.setData(response);
                        updateEmptyState(false);
                    }

                    @Override
                    public void onComplete() {
                        mRefreshLayout.finishRefreshing();
                    }
                    @Override
                    public void onError(int code, String msg) {
                        updateEmptyState(true);
                    }
                });
    }

    /**
     * Builds one validation request from the case, the stored location and the current user, then
     * routes the result. Success goes to callback. Errors with a positive code open a
     * non-cancelable dialog showing the message, whose dismissal releases the helper. Other errors
     * release the helper and fall back to the default ResponseObserver handling.
     */
    private void submitValidation(String out, String innerCode, int mode, ResponseObserver<JsonObject> callback) {
        if (locationInfo == null) {
            hideLoading();
            releaseNfcHelper();
            ToastUtils.show("定位信息为空");
            return;
        }

        // Notaries are sent user type "1" with their notaryCaseNotaryId, and other users are sent
        // "2" with their userId. With no current user, the id stays null.
        String userType = App.isNotary() ? "1" : "2";
        String caseId = caseBean.caseId;
        String position = locationInfo.getAddress();
        double longitude = locationInfo.getLongitude();
        double latitude = locationInfo.getLatitude();
        String notaryId = null;
        if (App.getCurrentUser() == null) {
            notaryId = null;
        } else {
            if (App.isNotary()) {
                notaryId = App.getCurrentUser().notaryCaseNotaryId;
            } else {
                notaryId = App.getCurrentUser().userId;
            }
        }
        Observable request;
        switch (mode) {
            case MODE_VERIFY:
                request = ApiClient.create(CaseApi.class).verifySign(caseId, innerCode, out,
                        position, latitude, longitude, userType, notaryId);
                break;

            case MODE_REVERIFY:
                request = ApiClient.create(CaseApi.class).reverifySign(caseId, innerCode, out,
                        position, latitude, longitude, userType, notaryId);
                break;

            case MODE_CONFIRM:
                request = ApiClient.create(CaseApi.class).confirmSign(caseId, innerCode, out,
                        position, latitude, longitude, userType, notaryId);
                break;

            // Reached only for a mode not listed above. Nothing is sent, and the helper and
            // loading indicator are cleared.
            default:
                releaseNfcHelper();
                hideLoading();
                return;
        }
        request.compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        if (code > 0) {
                            dialog = new DialogBuilder()
                                    .setLayout(R.layout.dialog_sign_layout)
                                    .setStyle(R.style.DialogTranslucent)
                                    .setCancelable(false)
                                    .setTitle(mode == MODE_VERIFY ? "验证提示" : "提示")
                                    .setMessage(msg)
                                    .setPositiveButton(null, null)
                                    .setOnDismissListener(di -> releaseNfcHelper());
                            dialog.show(getActivity());
                        } else {
                            releaseNfcHelper();
                            super.onError(code, msg);
                        }
                    }
                });
    }



    /**
     * Counts status 1 as waiting and status 2 as verified; other statuses, such as -1, fall in
     * neither count. For example, statuses 1, 2, -1, 1 give a waiting count of 2 and a verified
     * count of 1, and a null list gives 0 and 0.
     */
    private void updateCounters(List<NfcBean> beans) {
        int waitCount = 0;
        int pass = 0;
        int total = beans != null ? beans.size() : 0;
        for (int idx=0; idx<total; idx++) {
            NfcBean bean = beans.get(idx);
            int status = bean.signStatus;
            if (status == 1) {
                waitCount++;
            } else if (status == 2) {
                pass++;
            }
        }

        mTvWaitNfc.setText("未验证：" + waitCount);
        mTvPassNfc.setText("已验证：" + pass);
    }

    /**
     * On error, the list is hidden and the hint shows the failure text. On success, the list is
     * shown, and the hint with the no-data text appears only when the adapter has no items.
     */
    private void updateEmptyState(boolean error) {
        mScrollView.setVisibility(error ? View.GONE : View.VISIBLE);
        mEmptyHintView.setDownHint(error ? "加载失败" : "暂无数据");
        mEmptyHintView.setVisibility(error || adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Old-case responses hold the seals under "signList". Gson reads that member as a list of
     * NfcBean through a TypeToken, because a generic list type cannot be passed as a plain class.
     */
    private Object parseSignList(JsonObject response) throws Exception {
        JsonElement result = response.get("signList");
        Gson gson = new Gson();
        Type signListType = new TypeToken<List<NfcBean>>() {

        }.getType();
        return gson.fromJson(result, signListType);
    }

    /**
     * Ends the loading left from the verify request and shows the scanned outer code so the user
     * can compare it with the physical seal. The neutral button leads to onOutCodeConfirmed and
     * the negative button to onConfirmVerify. Touches outside the dialog do not close it.
     */
    private void showVerifyDialog(String outCode, String innerCode) {
        hideLoading();
        String msg = String.format("当前封签验证成功，是否保存本次验证操作\n核验到封签外码：%s", outCode);
        dialog = new ConfirmDialog()
                .setCheckText("本人确认外码与实物一致，且证物外包装无破损或其他异常。")
                .setTitle("验证提示")
                .setMessage(msg)
                .setCanceledOnTouchOutside(false)
                .setNeutralButton(null, (di, i) -> onOutCodeConfirmed(outCode, innerCode, di, i))
                .setNegativeButton(null, (di, i) -> onConfirmVerify(outCode, innerCode, di, i));
        dialog.show(getActivity());
    }

    private void scrollToTop() {
        mScrollView.scrollTo(0, 0);
    }

    /**
     * Opens the screen with the case in the "caseBean" extra that initView reads.
     */
    public static void start(Context context, CaseBean caseBean) {
        Intent intent = new Intent(context, NfcValidateListActivity.class);
        intent.putExtra("caseBean", caseBean);
        context.startActivity(intent);
    }

    /**
     * Binds seals to swipeable rows. For notaries, a row that allows abandoning can be swiped to a
     * delete view. The delete view asks for confirmation, then abandons the seal on the server and
     * removes the row. Tapping a row opens its details.
     */
    public static class NfcValidateAdapter extends BaseAdapter<NfcBean> implements View.OnClickListener {
        private Activity activity;

        public NfcValidateAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return activity.getLayoutInflater().inflate(R.layout.nfc_validate_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, NfcBean item, int position) {
            TextView tvTitle = holder.getTextView(R.id.title);
            TextView tvName = holder.getTextView(R.id.name);
            TextView tvTime = holder.getTextView(R.id.time);
            TextView tvStatus = holder.getTextView(R.id.status);
            tvTitle.setText(item.outerCode);
            tvName.setText(item.userName);
            tvTime.setText("添加时间：" + item.getSignTime());
            // Maps -1, 1 and 2 to their labels, backgrounds and text colors. Any other status
            // shows an unknown-status label.
            switch (item.signStatus) {
                case -1:
                    setStatusView(tvStatus, "已作废", R.drawable.bg_round_shape_light_gray, 0xFF666666);
                    break;

                case 1:
                    setStatusView(tvStatus, "待验证", R.drawable.bg_round_shape_gray, 0xFF686568);
                    break;

                case 2:
                    setStatusView(tvStatus, "已验证", R.drawable.bg_round_shape_green, 0xFF0DD78D);
                    break;

                default:
                    setStatusView(tvStatus, "未知状态", R.drawable.bg_round_shape_light_gray, 0xFF666666);
                    break;
            }

            SwipeItemLayout layout = (SwipeItemLayout) holder.itemView;
            // Only notaries get the delete action. The row position is stored in the delete view's
            // tag for onClick to read back.
            if (App.isNotary()) {
                layout.setCanSwipe(item.canAbandon());
                View deleteView = holder.getView(R.id.delete);
                deleteView.setTag(position);
                deleteView.setOnClickListener(this);

            } else {
                layout.setCanSwipe(false);
            }
        }

        private void setStatusView(TextView tv, String text, int bg, int color) {
            tv.setText(text);
            tv.setBackgroundResource(bg);
            tv.setTextColor(color);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views without a position tag are ignored.
            if (tag == null) {
                return;
            }
            int position = (int) tag;
            new DialogBuilder()
                    .setLayout(R.layout.dialog_sign_layout)
                    .setStyle(R.style.DialogTranslucent)
                    .setCancelable(false)
                    .setTitle("作废提示")
                    .setMessage("确定将该电子封签置为作废状态？置为作废状态后 ，该电子封签将不可校验，且无需校验该电子封签。")
                    .setNegativeButton(null, (di, i) -> onAbandonConfirmed(position, di, i))
                    .show(activity);
        }

        private void onAbandonConfirmed(int position, DialogInterface dialog, int button) {
            // Looks up the seal by the position stored when the row was bound.
            NfcBean bean = getItem(position);
            abandon(position, bean);
        }

        private void abandon(int position, NfcBean bean) {
            // Abandons the seal using the current user's notaryCaseNotaryId. The row at that same
            // position is removed only after the server accepts.
            ApiClient.create(NfcApi.class).abandonSign(bean.id, bean.innerCode, 1, App.getCurrentUser().notaryCaseNotaryId)
                    .compose(HttpClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            removeItem(position);
                            ToastUtils.show("封签已作废");
                        }
                    });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail screen for the tapped seal's id.
            NfcBean bean = getItem(position);
            NfcDetailActivity.start(activity, bean.id);
        }
    }
}

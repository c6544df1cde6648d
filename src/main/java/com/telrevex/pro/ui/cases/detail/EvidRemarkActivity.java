/*
 * Edits the remark (comment text) of one or more evidence items and saves it in one of three ways,
 * picked by actionType in onClick. Mode 1 writes the text to the local database, then sends it to
 * the server only for the evidence ids in unSavedEvids. Mode 2 sends it straight to the server and
 * returns it as the activity result. Mode 3 sends it with an extra parameter and announces it on
 * EventBus. Every mode first passes validateRemark, disables the button while the request runs,
 * and re-enables it in onFinish.
 */
package com.telrevex.pro.ui.cases.detail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;

import com.app.common.EventBus;
import core.common.util.RemarkType;
import core.app.ui.base.BaseActivity;
import core.lib.db.DbHelper;
import com.google.gson.JsonObject;

import io.reactivex.ObservableEmitter;

import common.util.CommonUtils;
import support.tools.EvidenceHelper;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

public class EvidRemarkActivity extends BaseActivity {

    @BindView(R.id.et_remark)
    public EditText mEtRemark;
    @BindView(R.id.btnChange)
    public View mBtnChange;

    /**
     * Text passed in as "text"; validateRemark rejects a remark equal to it only when it is
     * non-empty.
     */
    private String originalRemark;
    /**
     * Comma-separated evidence ids from the "index" extra, used as the server key and as the local
     * update key.
     */
    private String evidIds;
    /**
     * 1 means local batch save, 2 means server update, and 3 means server update with params; any
     * other value makes the button do nothing.
     */
    private int actionType;
    private String[] extraParams;
    /**
     * Evidence items not yet on the server; in mode 1 only their ids are sent in the request.
     */
    private ArrayList<EvidBean> unSavedEvids;

    /**
     * Ends a mode 1 save, either when nothing needs uploading or after the upload succeeds.
     * setResult runs before finish() so the caller receives the remark, and event 14 tells
     * listeners that the remark changed.
     */
    private void applyLocalRemark(String remark) {
        returnResult(remark);
        EventBus.getInstance().post(14);
        hideLoading();
        mBtnChange.setEnabled(true);
        ToastUtils.show("备注设置成功");
        finish();
    }

    private void returnResult(String remark) {
        Intent intent = new Intent();
        intent.putExtra("text", remark);
        setResult(RESULT_OK, intent);
    }

    /**
     * Mode 3 sends only the first element of extraParams, or null when it is null or empty. On
     * success it stores the remark through EvidenceHelper and posts event 1 with {evidIds,
     * remark}, but it sets no activity result.
     */
    private void updateRemoteRemark(String remark) {
        if (validateRemark(remark)) {
            return;
        }

        showLoading(getString(R.string.loading));
        mBtnChange.setEnabled(false);
        ApiClient.create(CaseApi.class)
                .updateRemarkWithParam(evidIds, remark, extraParams != null && extraParams.length > 0 ? extraParams[0] : null)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        mBtnChange.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object value) {
                        hideLoading();
                        EvidenceHelper.saveRemark(getEvidIds(EvidRemarkActivity.this), remark);
                        ToastUtils.show("修改成功");
                        EventBus.getInstance().post(1, new String[]{getEvidIds(EvidRemarkActivity.this), remark});
                        finish();
                    }
                });
    }

    /**
     * Mode 2 saves the remark on the server and, on success, returns it as the activity result
     * before finishing.
     */
    private void updateEvidRemark(String remark) {
        if (validateRemark(remark)) {
            return;
        }

        showLoading(getString(R.string.loading));
        mBtnChange.setEnabled(false);

        ApiClient.create(CaseApi.class)
                .updateRemark(evidIds, remark)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject apiResponse) {
                        hideLoading();
                        returnResult(remark);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        mBtnChange.setEnabled(true);
                    }

                    @Override
                    public void onStart() {
                        // Disables the button again when the subscription starts, in case the
                        // request begins after the call above.
                        mBtnChange.setEnabled(false);
                    }
                });
    }

    /**
     * 验证备注的合理性，不通过时返回 true
     */
    private boolean validateRemark(String remark) {
        // The checks run in order (network, empty, unchanged) through ToastUtils.showIf, and false
        // is reached only when none of them reports. For example, with original "abc" and remark
        // "abc" the result is true and no request is sent, while with an empty original any
        // non-empty remark passes.
        if (!ToastUtils.showIf(!CommonUtils.isNetworkAvailable(this), "网络出现问题,请检查网络！") && !ToastUtils.showIf(remark.equals(""), "请输入内容")) {
            if (!ToastUtils.showIf(this.originalRemark != null && this.originalRemark.length() > 0 && remark.equals(this.originalRemark), "未修改")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 先更新本地数据库中的备注，再把未保存到服务器的证据提交
     */
    private void saveRemarkBatch(final String remark) {
        // The chain below runs in this order: local DB update and id join in updateEvidComments,
        // then the empty check on the main thread because it may touch UI and finish, then the
        // server request for the joined ids on the io scheduler.
        if (validateRemark(remark)) {
            return;
        }
        showLoading(getString(R.string.loading));
        mBtnChange.setEnabled(false);

        io.reactivex.Observable.<String>create(emitter -> EvidRemarkActivity.this.updateEvidComments(emitter))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(s -> EvidRemarkActivity.this.checkNotEmpty(remark, s))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(s -> ApiClient.create(CaseApi.class).updateRemark(s, remark))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject apiResponse) {
                        saveLocally(EvidRemarkActivity.this, remark);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        mBtnChange.setEnabled(true);
                    }
                });
    }

    /**
     * An empty joined id string means no evidence is missing from the server, so the local result
     * is applied at once and false stops the stream before any request is made.
     */
    private boolean checkNotEmpty(String remark, String s) throws Exception {
        if (s.length() == 0) {
            applyLocalRemark(remark);
            return false;
        }

        return true;
    }

    /**
     * Writes the EditText's current, untrimmed text into the comments column for each id in
     * evidIds. Empty entries are skipped, so "4,,5" updates 4 and 5. When App.getDb() is null it
     * returns before emitting anything.
     */
    private void updateEvidComments(ObservableEmitter emitter) throws Exception {
        String[] evidIdArray = evidIds.split(",");
        DbHelper helper = App.getDb();
        if (helper == null) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("comments", this.mEtRemark.getText().toString());
        for (String evidId : evidIdArray) {
            if (evidId == null || evidId.length() == 0) {
                continue;
            }
            helper.update(EvidBean.class, contentValues, "evidenceId=?", new String[]{evidId});
        }
        //拼接未保存到服务器的证据id
        StringBuilder sb = new StringBuilder();
        int unSavedCount = unSavedEvids != null ? unSavedEvids.size() : 0;
        for (int i = 0; i < unSavedCount; i++) {
            EvidBean evidBean = unSavedEvids.get(i);
            sb.append(",").append(evidBean.evidId);
        }
        // Each id is prefixed with a comma, so the first character is dropped. For example,
        // unsaved ids 7 and 9 build ",7,9" and then "7,9", and an empty list gives "".
        String newEvidIds = sb.length() > 0 ? sb.substring(1) : sb.toString();

        emitter.onNext(newEvidIds);
        emitter.onComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.evid_remark_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        originalRemark = intent.getStringExtra("text");
        evidIds = intent.getStringExtra("index");
        actionType = intent.getIntExtra("back", -1);
        extraParams = intent.getStringArrayExtra("params");
        unSavedEvids = (ArrayList<EvidBean>) intent.getSerializableExtra("groupPosition");
        String title = intent.getStringExtra("title");
        boolean isLocal = intent.getBooleanExtra("type", false);
        String hint = intent.getStringExtra("hint");
        int maxLength = intent.getIntExtra("maxLength", -1);

        // Without a "back" extra, the "type" flag chooses the mode: true gives 1 (the batch
        // launcher below), and false or absent gives 2.
        if (actionType == -1) {
            actionType = isLocal ? 1 : 2;
        }
        mEtRemark.setText(originalRemark);
        if (!TextUtils.isEmpty(originalRemark)) {
            // Puts the cursor after the prefilled text.
            mEtRemark.setSelection(mEtRemark.length());
        }
        if (!TextUtils.isEmpty(hint)) {
            mEtRemark.setHint(hint);
        }
        // A length limit is installed only for a positive maxLength; the default of -1 leaves
        // input unlimited.
        if (maxLength > 0) {
            mEtRemark.setFilters(new InputFilter[]{CommonUtils.lengthFilter(maxLength, String.format(Locale.CHINESE, "最长输入%d个字符", maxLength))});
        }
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().setTitle(title);
        }
    }

    @OnClick(R.id.btnChange)
    public void onClick(View view) {
        if (view.getId() == R.id.btnChange) {
            // The remark is trimmed here, so an input of spaces only counts as empty in
            // validateRemark.
            String remark = mEtRemark.getText().toString().trim();
            switch (actionType) {
                case 1:
                    saveRemarkBatch(remark);
                    break;
                case 2:
                    updateEvidRemark(remark);
                    break;
                case 3:
                    updateRemoteRemark(remark);
                    break;
            }
        }
    }

    /**
     * 批量设置多个证据的备注
     *
     * @param index             证据id，多个用逗号分隔
     * @param unSaveServerEvids 未保存到服务器的证据
     */
    public static void startRemarkEditForEvids(Context context, String index, ArrayList<EvidBean> unSaveServerEvids) {
        Intent intent = new Intent(context, EvidRemarkActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", true);
        intent.putExtra("groupPosition", unSaveServerEvids);
        context.startActivity(intent);
    }

    /**
     * The type argument is stored as "back" and becomes actionType as given, and the varargs
     * params land in extraParams.
     */
    public static void startRemarkEdit(Activity activity, String text, String title, String hint, int maxLength, String index, @RemarkType.Type int type, String... params) {
        Intent intent = new Intent(activity, EvidRemarkActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("index", index);
        intent.putExtra("back", type);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("params", params);
        intent.putExtra("maxLength", maxLength);
        activity.startActivity(intent);
    }

    /**
     * These static accessors let the anonymous observers and lambdas reach the activity's private
     * members.
     */
    public static void setResultRemark(EvidRemarkActivity activity, String remark) {
        activity.returnResult(remark);
    }

    public static String getEvidIds(EvidRemarkActivity activity) {
        return activity.evidIds;
    }

    public static void saveLocally(EvidRemarkActivity activity, String remark) {
        activity.applyLocalRemark(remark);
    }
}

/*
 * Shows what saving evidence will cost next to the account balance, then sends the user to
 * recharge, to the evidence action itself, or back. launchForResult stores video and screen file
 * info for the given beans, fetches charge info from the server, packs unit prices, balance
 * thresholds and case ids into an Intent, and starts this activity. initView reads those extras
 * back, totals the cost for action type 370, and chooses the tip text and button labels. Clicks
 * are routed by button label, so onClick depends on the exact strings initView sets. Type 300
 * continues through a server-provided function code, a permission request and a call-recording
 * path; type 351 opens LivePushVideoActivity; any other type finishes and shows a SaveEvidDialog
 * after a short delay.
 */
package com.telrevex.pro.ui.cases;

import com.app.network.AccountApi;
import com.telrevex.http.ResponseBody;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import com.app.common.EvidTypes;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import app.core.ui.base.VerifyHelper;
import core.app.dialog.DialogBuilder;
import com.app.dialog.SaveEvidDialog;
import com.app.dialog.StepDialogBuilder;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.OrgBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.mine.RechargeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kit.log.LogUtils;
import com.lib.util.ActivityNavigator;
import com.util.tools.NumberUtils;
import com.lib.util.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import kit.util.FileHelper;
import store.prefs.SpHelper;
import common.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SaveEvidPayTipActivity extends BaseActivity {


    /**
     * Each code is compared with the itemCode of one chargeServerList entry in the charge info
     * response and decides which unit price that entry's unitPrice fills.
     */
    private static final String ITEM_CODE_CALL_RECORD = "001";//通话录音
    private static final String ITEM_CODE_PHOTO = "002";//照片
    private static final String ITEM_CODE_WEB = "003";//网页照片
    private static final String ITEM_CODE_LIVE_RECORD = "005";//直播录屏
    private static final String ITEM_CODE_VIDEO = "015";//视频
    private static final String ITEM_CODE_PUSH_STANDARD = "016";//推流-标准
    private static final String ITEM_CODE_SCREEN = "017";//录屏
    private static final String ITEM_CODE_PUSH = "018";//推流-高清
    public static final String ITEM_CODE_LOCAL_PHOTO = "019";//本地拍照

    /**
     * Copied from the launch Intent in initView and passed on unchanged to the call-recording
     * requests and to LivePushVideoActivity; mainId carries the accountId given to
     * launchForResult.
     */
    public String caseId;
    public String sonId;
    public String groupId, flowId, orgId, mainId;
    /**
     * Request code for LivePushVideoActivity; onActivityResult finishes this screen when that
     * request returns.
     */
    private static final int REQUEST_LIVE_PUSH = 1;

    @BindView(R.id.tv_screen_standard)
    public TextView mTvScreenStandard;
    @BindView(R.id.tv_call_standard)
    public TextView mTvCallRecordStandard;
    @BindView(R.id.tv_live_record_standard)
    public TextView mTvLiveRecordStandard;
    @BindView(R.id.tv_push_high)
    public TextView mTvPushHigh;
    @BindView(R.id.text_view_evid_cost)
    public TextView mTvEvidCost;
    @BindView(R.id.tv_cost_unit)
    public TextView mTvCostUnit;
    @BindView(R.id.button_add_money)
    public Button mButton;

    @BindView(R.id.tv_photo_standard)
    public TextView mTvPhotoStandard;
    @BindView(R.id.tv_record_standard)
    public TextView mTvRecordStandard;
    @BindView(R.id.tv_web_standard)
    public TextView mTvWebStandard;
    @BindView(R.id.tv_local_photo_standard)
    public TextView mTvLocalPhotoStandard;
    @BindView(R.id.text_view_balance_shortage_tip)
    public TextView mTVTips;
    @BindView(R.id.text_view_balance_shortage_tip2)
    public View mTVTips2;
    @BindView(R.id.text_view_balance_gong)
    public TextView mTvBalanceGong;
    @BindView(R.id.layout_balance)
    public View mBalanceLayout;
    @BindView(R.id.layout_balance_tips)
    public View mBalanceTips;
    @BindView(R.id.text_view_balance_jing)
    public TextView mTvBalanceJing;
    @BindView(R.id.tv_photo_number)
    public TextView mTvPhotoNumber;
    @BindView(R.id.text_view_charge_standard_tip)
    public TextView mTvStandardTip;
    @BindView(R.id.tv_record_number)
    public TextView mTvRecordNumber;
    @BindView(R.id.tv_screen_number)
    public TextView mTvScreenNumber;
    @BindView(R.id.tv_live_record_number)
    public TextView mTvLiveRecordNumber;
    @BindView(R.id.checkbox)
    public CheckBox mCheckbox;
    @BindView(R.id.button_function)
    public Button btnFunction;
    @BindView(R.id.tv_web_number)
    public TextView mTvWebNumber;
    @BindView(R.id.tv_local_photo_number)
    public TextView mTvLocalPhotoNumber;
    /**
     * After initView this is never null, because a missing or unexpected "params" extra becomes an
     * empty array; the call-recording paths read element 0 for callPhone and calledNumber.
     */
    public EvidBean[] evidBeans;
    public int actionType;
    /**
     * True when the server's payType is 1; the balance checks in initView are then skipped and the
     * action can start whatever the balance.
     */
    public boolean payUnderline;
    /**
     * When set, pressing back reports RESULT_OK with no data to the caller.
     */
    public boolean resultChanged;
    /**
     * Fetched once from the server by ensureFunctionCode and then cached; it selects which
     * permission request and call-recording path type 300 uses.
     */
    private String functionCode;

    @Override
    public int getLayoutId() {
        return R.layout.save_evid_pay_tip_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Restores the "don't remind me" checkbox; when it is checked and the balance is enough,
        // initView skips this screen by calling onFunctionClicked directly.
        boolean noTip = SpHelper.getBooleanOrDefault("file_common", "notipenoughmoney", false);
        mCheckbox.setChecked(noTip);
        Intent intent = getIntent();
        caseId = intent.getStringExtra("caseId");
        groupId = intent.getStringExtra("groupId");
        mainId = intent.getStringExtra("mainId");
        sonId = intent.getStringExtra("sonId");
        orgId = intent.getStringExtra("orgId");
        flowId = intent.getStringExtra("flowId");
        actionType = intent.getIntExtra("type", 0);
        // Prices and thresholds default to 0 when an extra is missing, so a missing threshold
        // never blocks the sufficient-balance branch.
        int photo = intent.getIntExtra("photoPrice", 0);
        int video = intent.getIntExtra("videoPrice", 0);
        int push = intent.getIntExtra("pushPrice", 0);
        int callRecord = intent.getIntExtra("callRecordPrice", 0);
        int liveRecord = intent.getIntExtra("liveRecordPrice", 0);
        int screenRecord = intent.getIntExtra("screenPrice", 0);
        int webPrice = intent.getIntExtra("webPrice", 0);
        int localPhotoPrice = intent.getIntExtra("localPhotoPrice", 0);
        int balance = intent.getIntExtra("balance", 0);
        int balanceShortageStandard = intent.getIntExtra("balanceShortageStandard", 0);
        int balanceLowStandard = intent.getIntExtra("balanceLowStandard", 0);
        // Any payType other than 1, including a missing one, means the balance is checked.
        payUnderline = intent.getIntExtra("payType", 0) == 1;
        Serializable serializable = intent.getSerializableExtra("params");
        // launchForResult puts the varargs array here, but a single bean is also accepted;
        // anything else yields an empty array, so the loop in updatePriceDisplay and the default
        // click path still work.
        if (serializable instanceof EvidBean[])
            evidBeans = (EvidBean[]) serializable;
        else if (serializable instanceof EvidBean)
            evidBeans = new EvidBean[]{(EvidBean) serializable};
        else
            evidBeans = new EvidBean[0];

        // The "公证币/分钟" suffix written to mTvPushHigh is stripped again in onFunctionClicked to
        // recover the push price, so the two strings must stay identical.
        mTvScreenStandard.setText(screenRecord + "公证币/分钟");
        mTvCallRecordStandard.setText(callRecord + "公证币/分钟");
        mTvLiveRecordStandard.setText(liveRecord + "公证币/分钟");
        mTvPushHigh.setText(push + "公证币/分钟");
        mTvPhotoStandard.setText(photo + "公证币/张");
        mTvRecordStandard.setText(video + "公证币/分钟");
        mTvWebStandard.setText(webPrice + "公证币/张");
        mTvLocalPhotoStandard.setText(localPhotoPrice + "公证币/张");
        // Only the case creator sees the two balance figures; everyone else sees the balance tips
        // layout in their place.
        boolean isOwner = App.getCurrentUser().isCaseCreator(mainId, sonId);
        if (!isOwner) {
            mBalanceTips.setVisibility(View.VISIBLE);
            mBalanceLayout.setVisibility(View.GONE);
        } else {
            mBalanceTips.setVisibility(View.GONE);
            mBalanceLayout.setVisibility(View.VISIBLE);
            mTvBalanceJing.setText(String.valueOf(intent.getIntExtra("present", 0)));
            mTvBalanceGong.setText(String.valueOf(intent.getIntExtra("token", 0)));
        }
        mTvStandardTip.setText(intent.getStringExtra("consumerDesc"));
        btnFunction.setVisibility(View.GONE);
        // Must run before the balance check below, because the returned total is compared with the
        // balance.
        int total = updatePriceDisplay(photo, video, screenRecord, liveRecord, callRecord, webPrice, localPhotoPrice);
        // Enough balance means the balance reaches both the shortage threshold and the computed
        // cost; for example, balance 100, threshold 50 and total 30 passes, while total 120 fails.
        if (payUnderline || (balance >= balanceShortageStandard && balance >= total)) {
            String text = null;
            // Only types 300 and 351 get a custom action label; for any other type text stays null
            // and a generic label is used below.
            switch (actionType) {
                case 300: //通话录音
                    text = "开始拨号";
                    break;
                case 351:
                    text = "进入直播";
            }
            // Balance passed but is at or below the low threshold (for example balance 100 with
            // threshold 120): an owner gets a recharge prompt, and the separate function button
            // still lets them go ahead with the action.
            if (!payUnderline && balance <= balanceLowStandard && !OrgBean.isChildAccount()) {
                if (isOwner) {
                    mTVTips.setText("您的余额偏低，为了保证正常使用，请及时充值");
                    setBalanceTipVisibility(true, true);
                    mButton.setText("立即充值");
                } else {
                    setBalanceTipVisibility(false, false);
                    mButton.setText("我知道了");
                }
                btnFunction.setVisibility(View.VISIBLE);
                btnFunction.setText(text == null ? "立即存证" : text);
            } else {
                // Plain sufficient case: no tip is shown and the main button itself starts the
                // action, because its label matches neither special string in onClick.
                setBalanceTipVisibility(false, isOwner);
                mButton.setText(text == null ? "确定" : text);
                // With the checkbox saved as checked, the action starts immediately without
                // waiting for a click.
                if (noTip) onFunctionClicked();
            }
        } else {
            // Insufficient balance: only an owner who is not a child account is offered a
            // recharge; everyone else is told to contact the main account and can only close the
            // screen.
            if (!OrgBean.isChildAccount() && isOwner) {
                mTVTips.setText(Html.fromHtml("您的余额不足，请立即充值"));
                setBalanceTipVisibility(true, isOwner);
                mButton.setText("立即充值");
            } else {
                mButton.setText("我知道了");
                mTVTips.setText(Html.fromHtml("<font color=red>公证币余额不足，暂时无法完成此次存证，请联系机构主账号进行充值。</font>"));
                setBalanceTipVisibility(true, isOwner);
            }
        }
    }

    /**
     * Hides the price lines that do not apply to the action type, and for type 370 sums the cost
     * of every bean by its evidType; types 300 and 351 show a pending label and count as cost 0.
     */
    private int updatePriceDisplay(int photo, int video, int screenRecord, int liveRecord, int callRecord, int webPrice, int localPhotoPrice) {
        int total;
        switch (actionType) {
            // Call recording: every price line except the call-record one is hidden.
            case 300: {
                mTvEvidCost.setText("待定");
                mTvCostUnit.setVisibility(View.GONE);
                ActivityNavigator.setVisibility(mTvPhotoStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvRecordStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvLiveRecordStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvScreenStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvWebStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvPushHigh, View.GONE);
                ActivityNavigator.setVisibility(mTvLocalPhotoStandard, View.GONE);
                total = 0;
                break;
            }
            // Live push: every price line except the push-high one is hidden.
            case 351:
                mTvEvidCost.setText("待定");
                mTvCostUnit.setVisibility(View.GONE);
                ActivityNavigator.setVisibility(mTvCallRecordStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvPhotoStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvRecordStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvLiveRecordStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvScreenStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvWebStandard, View.GONE);
                ActivityNavigator.setVisibility(mTvLocalPhotoStandard, View.GONE);
                total = 0;
                break;
            // Worked example: photo price 2 and video price 5, with two type-5 beans and one
            // type-6 bean lasting "00:03:20"; this gives 2 + 2 + 4 × 5 = 24, since the duration
            // rounds up to 4 minutes.
            case 370: {
                total = 0;
                int photoNum = 0, videoDuration = 0, screenDuration = 0, liveRecordDuration = 0, callRecordDuration = 0, webNum = 0, localPhotoNum = 0;
                for (EvidBean bean : evidBeans) {
                    // Beans whose evidType matches no case add nothing to the total or to any
                    // count.
                    switch (bean.evidType) {
                        case 5: {//拍照
                            photoNum++;
                            total += photo;
                            break;
                        }
                        case 6: {
                            // Durations are billed per started minute; see parseDurationMinutes.
                            int duration = parseDurationMinutes(bean.duration);
                            videoDuration += duration;
                            total += duration * video;
                            break;
                        }
                        // Types 1 and 89 are both counted and priced as web pages.
                        case 1:
                        case 89:
                            webNum++;
                            total += webPrice;
                            break;
                        case 15: {
                            int duration = parseDurationMinutes(bean.duration);
                            screenDuration += duration;
                            total += duration * screenRecord;
                            break;
                        }
                        case 8: {
                            int duration = parseDurationMinutes(bean.duration);
                            liveRecordDuration += duration;
                            total += duration * liveRecord;
                            break;
                        }
                        case 4: {//通话录音
                            int duration = parseDurationMinutes(bean.duration);
                            callRecordDuration += duration;
                            total += duration * callRecord;
                            break;
                        }
                        case 16: {//本地拍照
                            localPhotoNum++;
                            total += localPhotoPrice;
                            break;
                        }
                    }
                }
                mTvEvidCost.setText(String.valueOf(total));
                // Categories with a zero count or duration have their number view hidden.
                setCountOrHide(photoNum, mTvPhotoNumber);
                setCountOrHide(videoDuration, mTvRecordNumber);
                setCountOrHide(screenDuration, mTvScreenNumber);
                setCountOrHide(liveRecordDuration, mTvLiveRecordNumber);
                setCountOrHide(callRecordDuration, mTvCallRecordStandard);
                setCountOrHide(webNum, mTvWebNumber);
                setCountOrHide(localPhotoNum, mTvLocalPhotoNumber);
                ActivityNavigator.setVisibility(mTvPushHigh, View.GONE);
                break;
            }
            default:
                total = 0;
        }
        return total;
    }

    /**
     * A zero hides the view; a non-zero number only sets the text and leaves visibility as it was.
     */
    private void setCountOrHide(int number, TextView textView) {
        if (number == 0) {
            ActivityNavigator.setVisibility(textView, View.GONE);
        } else {
            textView.setText(String.valueOf(number));
        }
    }

    /**
     * Decides which of the two tip views, if any, is shown: with visibility true, showButton picks
     * mTVTips (true) or mTVTips2 (false); with visibility false, both are hidden.
     */
    private void setBalanceTipVisibility(boolean visibility, boolean showButton) {
        if (!visibility) {
            ActivityNavigator.setVisibility(mTVTips, View.GONE);
            mTVTips2.setVisibility(View.GONE);
        } else {
            if (showButton) {
                ActivityNavigator.setVisibility(mTVTips, View.VISIBLE);
                mTVTips2.setVisibility(View.GONE);
            } else {
                ActivityNavigator.setVisibility(mTVTips, View.GONE);
                mTVTips2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The add-money and function buttons share this handler, which branches on label text instead
     * of view id, so the same button can mean recharge, close or start depending on what initView
     * wrote.
     */
    @OnClick({R.id.button_add_money, R.id.checkbox, R.id.button_function})
    public void onClick(View view) {
        if (view.getId() == R.id.checkbox) {
            // The checkbox only saves its state; that state is read again the next time this
            // screen opens.
            SpHelper.putBoolean("file_common", "notipenoughmoney", mCheckbox.isChecked());
            return;
        }
        // Both remaining ids are Buttons, which extend TextView, so the cast holds.
        TextView textView = (TextView) view;
        String t = textView.getText().toString();
        // A label that matches neither string (for example the action labels or the confirm label)
        // falls through to starting the evidence action.
        if ("我知道了".equals(t)) finish();
        else if ("立即充值".equals(t)) {
            ActivityNavigator.start(this, RechargeActivity.class);
        } else {
            onFunctionClicked();
        }
    }


    /**
     * Shortcut that passes an empty groupId and a null flowId to launchForResult.
     */
    public static void launch(Object caller, int requestCode, String accountId, String sonId,
                              String caseId, String orgId, @EvidTypes.Type int type, EvidBean... evidBeans) {
        SaveEvidPayTipActivity.launchForResult(caller, requestCode, accountId, sonId, caseId, "", orgId, type, null, evidBeans);
    }

    /**
     * Static assignment helper, called from the ensureFunctionCode observer; it returns the value
     * it stores.
     */
    private static String setFunctionCode(SaveEvidPayTipActivity a, String functionCode) {
        return a.functionCode = functionCode;
    }

    /**
     * Needs a BaseActivity or BaseFragment as caller, because it uses the caller's loading dialog
     * and startActivityForResult; any other caller throws before a request is made.
     */
    public static void launchForResult(Object caller, int requestCode, String accountId, String sonId,
                                       String caseId, String groupId, String orgId, @EvidTypes.Type int type, String flowId, EvidBean... evidBeans) {
        // A null array is rejected except for type 351; a varargs call with no beans passes an
        // empty array, not null, so it gets past this check.
        if (evidBeans == null && type != 351) {
            LogUtils.print("photo evid is empty....");
            return;
        }
        // The loading indicator shown here is hidden in onFinish of the observer below.
        if (caller instanceof BaseActivity) {
            ((BaseActivity) caller).showLoading("请稍后...");
        } else if (caller instanceof BaseFragment) {
            ((BaseFragment) caller).showLoading("请稍后...");
        } else
            throw new IllegalArgumentException("first param isn't BaseFragment or BaseActivity, Class is " + caller);
        // File info for video and screen beans is saved first; then the charge info request runs
        // for account and org, always asking with 370 whatever the type is, and the mapped value
        // is ignored.
        Observable.just(evidBeans).map((Function<EvidBean[], Object>) evidBeans1 -> {
            if (evidBeans1 != null)
                for (EvidBean bean : evidBeans1) {
                    if (bean.isVideo()) {
                        EvidBean.saveVideoFileInfo(bean);
                    } else if (bean.isScreen()) {
                        FileHelper.saveScreenInfo(bean);
                    }
                }
            return evidBeans1;
        }).flatMap(o -> ApiClient.create(AccountApi.class).getChargeInfo(370, accountId, orgId))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // Long values from the response are narrowed to int for the Intent extras
                        // that initView reads back with getIntExtra.
                        int total = (int) ResponseObserver.getLong(data, "total");
                        int notBalance = (int) ResponseObserver.getLong(data, "notBalance");
                        int lowBalance = (int) ResponseObserver.getLong(data, "lowBalance");
                        String consumerDesc = ResponseObserver.getString(data, "consumerDesc");
                        int pushPrice = 0;
                        int pushPriceStandard = 0;
                        int photoPrice = 0;
                        int videoPriceStandard = 0;
                        int callRecordPrice = 0;
                        int screenRecordPrice = 0;
                        int liveRecordPrice = 0;
                        int webPrice = 0;
                        int localPhotoPrice = 0;
                        // An entry whose itemCode matches no constant is ignored, and a missing
                        // list leaves every price at 0; if a code appears twice, the later entry
                        // wins.
                        JsonArray array = data.getAsJsonArray("chargeServerList");
                        if (array != null) {
                            int size = array.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject obj = (JsonObject) array.get(i);
                                String itemCode = ResponseObserver.getString(obj, "itemCode");
                                int unitPrice = ResponseObserver.getInt(obj, "unitPrice");
                                if (ITEM_CODE_PHOTO.equals(itemCode)) {//照片
                                    photoPrice = unitPrice;
                                } else if (ITEM_CODE_VIDEO.equals(itemCode)) {//视频
                                    videoPriceStandard = unitPrice;
                                } else if (ITEM_CODE_PUSH.equals(itemCode)) {//推流-高清
                                    pushPrice = unitPrice;
                                } else if (ITEM_CODE_PUSH_STANDARD.equals(itemCode)) {//推流-标准
                                    pushPriceStandard = unitPrice;
                                } else if (ITEM_CODE_CALL_RECORD.equals(itemCode)) {//通话录音
                                    callRecordPrice = unitPrice;
                                } else if (ITEM_CODE_SCREEN.equals(itemCode)) {//录屏
                                    screenRecordPrice = unitPrice;
                                } else if (ITEM_CODE_LIVE_RECORD.equals(itemCode)) {//直播录屏
                                    liveRecordPrice = unitPrice;
                                } else if (ITEM_CODE_WEB.equals(itemCode)) {//网页照片
                                    webPrice = unitPrice;
                                } else if (ITEM_CODE_LOCAL_PHOTO.equals(itemCode)) {//本地拍照
                                    localPhotoPrice = unitPrice;
                                }
                            }
                        }
                        // The extra keys here must match the ones initView reads; "balance"
                        // becomes the balance compared with the thresholds and the cost total.
                        Intent intent = new Intent()
                                .putExtra("type", type)
                                .putExtra("photoPrice", photoPrice)
                                .putExtra("videoPrice", videoPriceStandard)
                                .putExtra("pushPrice", pushPrice)
                                .putExtra("pushStandardPrice", pushPriceStandard)
                                .putExtra("callRecordPrice", callRecordPrice)
                                .putExtra("liveRecordPrice", liveRecordPrice)
                                .putExtra("screenPrice", screenRecordPrice)
                                .putExtra("webPrice", webPrice)
                                .putExtra("localPhotoPrice", localPhotoPrice)
                                .putExtra("balance", total)
                                .putExtra("present", (int) ResponseObserver.getLong(data, "present"))
                                .putExtra("token", (int) ResponseObserver.getLong(data, "token"))
                                .putExtra("balanceShortageStandard", notBalance)
                                .putExtra("balanceLowStandard", lowBalance)
                                .putExtra("consumerDesc", consumerDesc)
                                .putExtra("payType", (int) ResponseObserver.getLong(data, "payType"))
                                .putExtra("params", evidBeans)
                                .putExtra("caseId", caseId)
                                .putExtra("groupId", groupId)
                                .putExtra("flowId", flowId)
                                .putExtra("orgId", orgId)
                                .putExtra("mainId", accountId)
                                .putExtra("sonId", sonId);
                        // The activity is started for the caller's own request code, so the result
                        // goes back to the activity or fragment that launched it.
                        if (caller instanceof BaseActivity) {
                            BaseActivity activity = (BaseActivity) caller;
                            intent.setClass(activity, SaveEvidPayTipActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        } else if (caller instanceof BaseFragment) {
                            BaseFragment fragment = (BaseFragment) caller;
                            // A fragment that is detached or has no context by the time the
                            // response arrives gets no screen; nothing else happens.
                            if (fragment.isAdded()) {
                                Context context = fragment.getContext();
                                if (context != null) {
                                    intent.setClass(context, SaveEvidPayTipActivity.class);
                                    fragment.startActivityForResult(intent, requestCode);
                                }
                            }
                        }
                    }

                    // Hides the loading shown in launchForResult, on whichever type of caller
                    // showed it.
                    @Override
                    public void onFinish() {
                        if (caller instanceof BaseActivity) {
                            ((BaseActivity) caller).hideLoading();
                        } else if (caller instanceof BaseFragment) {
                            ((BaseFragment) caller).hideLoading();
                        }
                    }

                });
    }


    /**
     * Only the live push request is handled here; other request codes go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen always finishes when the push screen returns, and passes on its data only
        // for RESULT_OK.
        if (requestCode == REQUEST_LIVE_PUSH) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    /**
     * Reached directly by back presses and also from dialPhone after dialing starts.
     */
    @Override
    public void onBackPressed() {
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Starts the action chosen by actionType; it is reached by a click or, when the checkbox is
     * saved as checked, straight from initView.
     */
    private void onFunctionClicked() {
        switch (actionType) {
            case 300: //通话录音
                // The function code has to be known first, since requestPermissionsForCallType
                // switches on it.
                ensureFunctionCode(this::requestPermissionsForCallType);
                break;
            case 351: {
                CharSequence sequence = mTvPushHigh.getText();
                // The balance defaults to -1 here, unlike initView's 0, when the extra is missing.
                int balance = getIntent().getIntExtra("balance", -1);
                // Recovers the push price by stripping the unit suffix from the label text; for
                // example "12公证币/分钟" gives "12", then 12.
                int price = NumberUtils.parseInt(sequence.subSequence(0, sequence.length() - "公证币/分钟".length()).toString());
                Intent intent = new Intent(this, LivePushVideoActivity.class)
                        .putExtra("balance", balance)
                        .putExtra("superMoney", price)
                        .putExtra("payUnderline", payUnderline)
                        .putExtra("caseId", caseId)
                        .putExtra("groupId", groupId)
                        .putExtra("flowId", flowId)
                        .putExtra("mainId", mainId)
                        .putExtra("sonId", sonId)
                        .putExtra("orgId", orgId);
                // This screen finishes once the push screen returns, in onActivityResult.
                startActivityForResult(intent, REQUEST_LIVE_PUSH);
                break;
            }
            default:
                // This screen finishes at once, and the dialog appears 800 ms later on the main
                // thread.
                Observable.just(evidBeans)
                        .delay(800, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(evidBeans -> {
                            // The current activity is used because this one has already finished
                            // by the time the delay ends.
                            Activity activity = App.getCurrentActivity();
                            SaveEvidDialog dialog = new SaveEvidDialog(activity, evidBeans);
                            dialog.show();
                        });
                finish();
        }
    }


    //时长（HH:mm:ss）换算为计费分钟数，不足一分钟按一分钟计
    private static int parseDurationMinutes(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        int i = 0;
        // Reads HH:mm:ss as hours × 60 + minutes, then adds one minute unless the string ends in
        // "00"; for example "01:05:00" gives 65 and "00:02:30" gives 3. Non-empty input must be at
        // least five characters with digits in those places, or parseInt or substring throws.
        i += Integer.parseInt(duration.substring(0, 2)) * 60;
        i += Integer.parseInt(duration.substring(3, 5));
        if (!duration.endsWith("00")) {
            i += 1;
        }
        return i;
    }

    //错误码为5时，把返回数据中的中转号码放入消息，供拨号使用
    public static ResponseBody fillAppCallPhone(ResponseBody result) throws Exception {
        // For code 5 the relay number from the data goes into message, so that onError in
        // applyCallRecordFunction, which gets code 5 and this message, can dial it; a missing
        // number is replaced by a fixed fallback string.
        if (result.code == 5) {
            String appCallPhone = ResponseObserver.getString((JsonObject) result.data, "appCallPhone");
            result.message = TextUtils.isEmpty(appCallPhone) ? "01000000000" : appCallPhone;
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // These two codes come from function codes C01 and C02; both need the call and
            // call-log permissions plus a bound number on the first bean.
            case REQUEST_PERMISSION_CALL:
            case REQUEST_PERMISSION_CALL_AND_LOG:
                //判断是否授权拨号和通话记录权限
                if (PermissionHelper.isGranted(permissions, grantResults)) {
                    //判断是否绑定本机号码
                    if (evidBeans == null || TextUtils.isEmpty(evidBeans[0].callPhone)) {
                        ToastUtils.show("您没有绑定本机号码！");
                        return;
                    }
                    // C02 first asks the server for a relay number and shows a guide; C01 goes
                    // straight to applyCallRecordFunction.
                    if (functionCode.equals("C02")) {
                        showCallRecordGuide();
                    } else {
                        applyCallRecordFunction();
                    }
                } else {
                    ToastUtils.show("没有拨打电话和读取通话记录权限，不允许使用该功能");
                }
                break;
            // The C00 path starts recording even when call-log access is refused, and only warns
            // that call status cannot be checked.
            case REQUEST_PERMISSION_CALL_LOG:
                startPhoneRecording();
                if (!PermissionHelper.isGranted(permissions, grantResults)) {
                    ToastUtils.show("无读取通话记录权限，将无法判断通话录音状态");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each request code records which function-code path asked for permissions, so
     * onRequestPermissionsResult can continue along the same path.
     */
    private static final int REQUEST_PERMISSION_CALL = 23;
    private static final int REQUEST_PERMISSION_CALL_LOG = 24;
    private static final int REQUEST_PERMISSION_CALL_AND_LOG = 25;


    /**
     * Asks for the permissions each call mode needs; a function code other than C00, C01 or C02
     * does nothing.
     */
    private void requestPermissionsForCallType() {
        switch (functionCode) {
            case "C01": {
                PermissionHelper.request(getActivity(), REQUEST_PERMISSION_CALL, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
                break;
            }
            case "C02": {
                PermissionHelper.request(getActivity(), REQUEST_PERMISSION_CALL_AND_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
                break;
            }
            case "C00": {
                // Once the user has opted out of the step guide, the permission is requested
                // straight away.
                boolean skipGuide = SpHelper.getBoolean("file_common", "call_no_show_step_dialog");
                if (skipGuide) {
                    PermissionHelper.request(getActivity(), REQUEST_PERMISSION_CALL_LOG, Manifest.permission.READ_CALL_LOG);
                    return;
                }
                // The guide's confirm button asks for call-log permission; recording then begins
                // in onRequestPermissionsResult.
                List<StepBean> steps = new ArrayList<>();
                steps.add(new StepBean("主叫发起通话", "即将把您要呼叫的号码（即对方号码）提交我处录音服务器", true));
                steps.add(new StepBean("主叫手机接听", "录音服务器收到请求后，会呼叫您的手机，请接听", false));
                steps.add(new StepBean("呼叫被叫号码", "您接听后，录音服务器会为您呼叫对方号码，请持机等待对方接听", false));
                steps.add(new StepBean("接听并开始录音", "对方接听后，录音服务器开始录音。", false));
                new StepDialogBuilder().setTitle("电话录音接听说明").setSteps(steps)
                        .setPositiveButton("开始录音", this::requestCallLogPermission)
                        .show(getActivity());
                break;
            }
        }
    }

    /**
     * Dialog-listener signature so it can be passed as a method reference to setPositiveButton.
     */
    private void requestCallLogPermission(DialogInterface dialog, int which) {
        PermissionHelper.request(getActivity(), REQUEST_PERMISSION_CALL_LOG, Manifest.permission.READ_CALL_LOG);
    }

    private void showCallRecordGuide() {
        showLoading("请稍后...");
        // Sends the bound number, the called number, "0" and the case ids; the response supplies
        // the relay number to dial.
        ApiClient.create(CaseApi.class)
                .requestCallRecord(evidBeans[0].callPhone, evidBeans[0].calledNumber, "0", caseId, groupId, flowId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        String phone = ResponseObserver.getString(response, "phoneNoX");
                        // The bound and called numbers are added to the response so the event
                        // posted on confirm carries them together with the server data.
                        response.addProperty("callPhone", evidBeans[0].callPhone);
                        response.addProperty("calledNumber",
                                evidBeans[0].calledNumber);
                        List<StepBean> steps = new ArrayList<>();
                        steps.add(new StepBean("主叫发起通话", "即将把您要呼叫的号码（即对方号码）提交我处录音服务器", true));
                        steps.add(new StepBean("使用主叫手机拨打我处录音电话", String.format("点击开始呼叫，将拨打我处中转号码：%s，该号码会有所变化", phone), true));
                        steps.add(new StepBean("呼叫被叫号码", "您接听后，录音服务器会为您呼叫对方号码，请持机等待对方接听", false));
                        steps.add(new StepBean("接听并开始录音", "对方接听后，录音服务器开始录音。", false));
                        new StepDialogBuilder().setTitle("电话录音接听说明").setSteps(steps)
                                .setCancelable(false)
                                .setPositiveButton("开始录音", (dialog, which) -> onRecordConfirm(response, phone, dialog, which))
                                .show(getDialogContext(SaveEvidPayTipActivity.this));
                    }

                    // Posts event 15 with the extended response before dialing, then dials the
                    // relay number from phoneNoX.
                    private void onRecordConfirm(JsonObject response, String phone, DialogInterface dialog, int which) {
                        EventBus.getInstance().post(15, response);
                        dialPhoneFrom(SaveEvidPayTipActivity.this, phone);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // If VerifyHelper.handleError returns true for this code and 8001, the
                        // default error handling is skipped.
                        if (VerifyHelper.handleError(getPermissionContext(SaveEvidPayTipActivity.this), code, 8001)) {
                            return;
                        }
                        super.onError(code, msg);
                    }
                });
    }

    /**
     * Returns the BaseActivity given by getActivity, used as the context for VerifyHelper.
     */
    private static BaseActivity getPermissionContext(SaveEvidPayTipActivity activity) {
        return activity.getActivity();
    }

    /**
     * Runs onActive at once when the code is cached; otherwise fetches it, caches it and then runs
     * onActive. If the fetch fails, onActive is not run and the user can tap again.
     */
    private void ensureFunctionCode(Runnable onActive) {
        if (functionCode != null) {
            onActive.run();
        } else {
            // Disabled while the request is in flight and re-enabled in onFinish, so the function
            // button cannot start a second fetch meanwhile.
            btnFunction.setEnabled(false);
            ApiClient.create(CaseApi.class).getFunctionCode()
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<String>() {
                        @Override
                        public void onSuccess(String data) {
                            SaveEvidPayTipActivity.setFunctionCode(SaveEvidPayTipActivity.this, data);
                            onActive.run();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            btnFunction.setEnabled(true);
                        }
                    });
        }
    }

    private void applyCallRecordFunction() {
        showLoading(getString(R.string.loading));
        // The response goes through fillAppCallPhone before reaching the observer, so that in
        // onError code 5 arrives with a number to dial as its message.
        ApiClient.create(CaseApi.class)
                .applyCallRecord(evidBeans[0].callPhone, evidBeans[0].calledNumber, flowId)
                .map(SaveEvidPayTipActivity::fillAppCallPhone)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        // Codes 1, 6 and 7 only change the message shown by the default handler;
                        // 999 and 5 are fully handled here and return.
                        switch (code) {
                            case 1:
                                msg = "请求出错！";
                                break;
                            // The dialog has no title-less fallback path; confirming it leads to
                            // onCloseConfirm.
                            case 999:
                                new DialogBuilder().setTitle("提示").setMessage("此功能已被关闭！")
                                        .setSingleButton(null, (dialog, which) -> onCloseConfirm(dialog, which))
                                        .show(getCloseContext(SaveEvidPayTipActivity.this));
                                return;
                            // msg holds the relay number placed there by fillAppCallPhone.
                            case 5:
                                dialPhoneFrom(SaveEvidPayTipActivity.this, msg);
                                return;
                            case 6:
                            case 7:
                                msg = "您绑定的号码不是本机号码，请重新绑定！";
                                break;
                        }
                        super.onError(code, msg);
                    }

                    // Closes function 8001 on the stored user and saves it, then finishes with
                    // result code 0, which is Activity.RESULT_CANCELED.
                    private void onCloseConfirm(DialogInterface dialog, int which) {
                        UserBean user = App.getCurrentUser();
                        if (user != null) {
                            user.closeFunction(8001);
                            App.getInstance().saveUser(user);
                        }
                        setResult(0);
                        finish();
                    }
                });
    }


    /**
     * Returns the BaseActivity given by getActivity, used to show the closed-function dialog.
     */
    private static BaseActivity getCloseContext(SaveEvidPayTipActivity activity) {
        return activity.getActivity();
    }


    /**
     * Returns the BaseActivity given by getActivity, used to show the recording error dialog.
     */
    private static BaseActivity getErrorContext(SaveEvidPayTipActivity activity) {
        return activity.getActivity();
    }

    /**
     * Static bridge so the anonymous observers can dial through this activity.
     */
    private static void dialPhoneFrom(SaveEvidPayTipActivity activity, String appCallPhone) {
        activity.dialPhone(appCallPhone);
    }

    @SuppressLint("MissingPermission")
    private void dialPhone(String appCallPhone) {
        // ACTION_CALL starts the call without a confirmation step and needs CALL_PHONE, which the
        // permission paths above request before any route here.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + appCallPhone)));
        // Leaves this screen once the call has started, through the same result logic as the back
        // key.
        onBackPressed();
    }


    private static BaseActivity getDialogContext(SaveEvidPayTipActivity activity) {
        return activity.getActivity();
    }


    /**
     * Used by the C00 path; asks the server to record the call between the bound and called
     * numbers for this case.
     */
    private void startPhoneRecording() {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .startRecording(evidBeans[0].callPhone, evidBeans[0].calledNumber, caseId, groupId, flowId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        hideLoading();
                        // Posts event 11 with the server data, then closes this screen.
                        EventBus.getInstance().post(11, data);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // For 10004 and 10005 a non-cancelable dialog, titled by code, shows the
                        // server message in place of the default handling.
                        if (code == 10004 || code == 10005) {
                            new DialogBuilder()
                                    .setLayout(R.layout.dialog_sign_layout)
                                    .setStyle(R.style.DialogTranslucent)
                                    .setCancelable(false)
                                    .setTitle(code == 10004 ? "电话录音队列已满" : "拨号启动失败")
                                    .setMessage(msg).setSingleButton(null, null)
                                    .show(getErrorContext(SaveEvidPayTipActivity.this));
                            return;
                        }
                        super.onError(code, msg);
                    }
                });
    }
}

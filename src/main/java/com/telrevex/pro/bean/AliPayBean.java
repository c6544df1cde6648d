/*
 * Starts a payment with an order string signed by the server. The blocking PayTask call runs on an
 * IO thread, and the result map is handled on the main thread. Results that are confirmed or still
 * pending post event 4 so listeners can refresh.
 */
package com.telrevex.pro.bean;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.app.common.EventBus;
import com.zenvatro.table.Unproguard;

import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 支付宝支付：用服务器签好的订单串调起支付，结果 9000 为成功，成功后发事件 4（充值页刷新余额）。
 */
public class AliPayBean implements Unproguard {

    /** 支付宝支付成功的事件号 */
    public static final int EVENT_ALI_PAY_SUCCESS = 4;

    public String resultStatus;
    public String result;
    public String memo;

    public void aliPay2(Activity activity, String orderString) {
        // Rejects a missing activity or an empty order string before any thread work starts.
        if (activity == null || TextUtils.isEmpty(orderString)) {
            ToastUtils.show("订单异常");
            return;
        }
        // payV2 blocks until the payment UI returns, so it runs on Schedulers.io(). Results come
        // back on the main thread because they show toasts, and any thrown error shows the generic
        // failure toast.
        Observable.fromCallable(() -> new PayTask(activity).payV2(orderString, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPayResult, e -> ToastUtils.show("支付失败"));
    }

    private void onPayResult(Map<String, String> map) {
        // The raw fields are kept on this object, so after a payment they hold the last result.
        resultStatus = map.get("resultStatus");
        result = map.get("result");
        memo = map.get("memo");
        if ("9000".equals(resultStatus)) {
            ToastUtils.show("支付成功");
            EventBus.getInstance().post(EVENT_ALI_PAY_SUCCESS);
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            ToastUtils.show("支付结果确认中");
            EventBus.getInstance().post(EVENT_ALI_PAY_SUCCESS);
        } else if ("6001".equals(resultStatus)) {
            ToastUtils.show("支付已取消");
        } else {
            // Any other status shows the memo sent back with the result, or a generic failure text
            // when the memo is empty.
            ToastUtils.show(TextUtils.isEmpty(memo) ? "支付失败" : memo);
        }
    }
}

// Stand-in for Alipay SDK (PayTask): there is no Alipay client here, so every payment answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 发起支付（阻塞调用，须在工作线程）。返回 resultStatus / result / memo。
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", orderInfo == null || orderInfo.isEmpty() ? "订单信息为空" : "支付未完成");
        return result;
    }
}

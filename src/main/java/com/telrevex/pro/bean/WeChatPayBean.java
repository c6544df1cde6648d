/*
 * Holds the signed parameters of a WeChat payment order and, after checking that the required ones
 * are present, launches the payment through the WeChat open SDK.
 */
package com.telrevex.pro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.zenvatro.table.Unproguard;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.kit.log.LogUtils;

import common.util.ToastUtils;

public class WeChatPayBean implements Unproguard {
    public String appid;
    public String noncestr;
    public String packageValue;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;

    private boolean isSupport() {
        // Every field except packageValue must be non-empty; packageValue gets a default instead.
        return !TextUtils.isEmpty(appid)
                && !TextUtils.isEmpty(partnerid)
                && !TextUtils.isEmpty(prepayid)
                && !TextUtils.isEmpty(noncestr)
                && !TextUtils.isEmpty(timestamp)
                && !TextUtils.isEmpty(sign);
    }

    public void weChatPay(Context context) {

        // Missing fields stop the flow with a toast before any SDK call.
        if (!isSupport()) {
            ToastUtils.show("订单异常");
            return;
        }

        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        if (packageValue == null) {
            // The default is written back to the field, so the log and later calls see it too.
            packageValue = "Sign=WXPay";
        }
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;

        LogUtils.log(
                "appid=" + appid + "&partnerid=" + partnerid + "&prepayid="
                        + prepayid + "&package=" + packageValue + "&noncestr="
                        + noncestr + "&timestamp=" + timestamp + "&sign="
                        + sign);

        // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // Registration runs on every call before sending, because a new API object is created here
        // each time.
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }
}

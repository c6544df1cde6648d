/*
 * Opens a Flutter order detail page for an order number, choosing the route by the number's prefix
 * and passing the number as the orderNo parameter. A null number only shows a failure toast.
 */
package com.telrevex.pro.ui.interview;

import android.content.Context;

import com.telrevex.flutter.FlutterBoost;

import jacky.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class InterviewCompat {
    // Picks the Flutter detail page by the order number prefix
    public static void openOrderDetail(Context context, String orderNo) {
        if (orderNo == null) {
            ToastUtil.showMsg("打开订单失败");
            return;
        }
        // "BZE" must be tested before "BZ", because every BZE number also starts with BZ. For
        // example, "BZE01" opens NotaryFileDetailMainPage, while "BZ01" and "LA01" open
        // acceptdetail.
        if (orderNo.startsWith("BZE")) {
            Map<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("isShowMenu", false);
            FlutterBoost.startActivity(context, "v20/NotaryFileDetailMainPage", params);
        } else if (orderNo.startsWith("BZ") || orderNo.startsWith("LA")) {
            Map<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("isShowMenu", false);
            FlutterBoost.startActivity(context, "acceptdetail", params);
        } else {
            // Any other prefix opens order_detail with only orderNo and no isShowMenu flag.
            Map<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            FlutterBoost.startActivity(context, "order_detail", params);
        }
    }
}

// Stand-in for Alipay SDK (PayTask): there is no Alipay client here, so every payment answers unpaid (resultStatus 4000).
// Only a test's own call (payNextOrder) makes the next payment go through: then, as Alipay does, the order's
// notify_url is told the trade succeeded and the answer is 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean payNext;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the person pays the next order in the Alipay client. */
    public static void payNextOrder() {
        payNext = true;
    }

    /**
     * 发起支付（阻塞调用，须在工作线程）。返回 resultStatus / result / memo。
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // The activity and showLoading go unused and no payment page ever appears, unlike the real
        // PayTask, which opens the Alipay client or a web page.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", orderInfo == null || orderInfo.isEmpty() ? "订单信息为空" : "支付未完成");
        if (payNext && orderInfo != null && !orderInfo.isEmpty()) {
            payNext = false;
            Map<String, String> order = parse(orderInfo);
            JsonObject biz = JsonParser.parseString(order.getOrDefault("biz_content", "{}")).getAsJsonObject();
            try {
                notifyPaid(order.get("notify_url"), biz.get("out_trade_no").getAsString(), biz.get("total_amount").getAsString());
                result.put("resultStatus", "9000");
                // Here result is the biz_content JSON itself, not the signed response that the
                // real SDK returns.
                result.put("result", biz.toString());
                result.put("memo", "");
            } catch (IOException | RuntimeException e) {
                result.put("memo", "支付结果通知失败");
            }
        }
        return result;
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Alipay's asynchronous notice to the merchant's server. */
    private static void notifyPaid(String notifyUrl, String orderNo, String amount) throws IOException {
        // Only these three unsigned fields are posted, and from the app itself; Alipay's servers
        // send the real notice, signed and with more fields.
        byte[] body = ("out_trade_no=" + URLEncoder.encode(orderNo, StandardCharsets.UTF_8)
                + "&total_amount=" + URLEncoder.encode(amount, StandardCharsets.UTF_8)
                + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        String answer;
        try (InputStream in = connection.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } finally {
            connection.disconnect();
        }
        // the merchant's server acknowledges with the plain text "success"
        if (!"success".equals(answer)) {
            throw new IOException("notify answered " + answer);
        }
    }
}

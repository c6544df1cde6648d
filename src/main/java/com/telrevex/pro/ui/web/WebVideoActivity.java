/*
 * Plays a video by loading the bundled videofull.html asset with the encoded url as its path
 * parameter. The activity itself is exposed to the page's scripts as "android", so the page can
 * call fullScreenOrCancel to switch orientation. Refresh posts event 32 with the url, and event 33
 * hides loading and reloads from the current intent.
 */
package com.telrevex.pro.ui.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.zenvatro.log.Logger;

import jacky.widget.X5WebView;

public class WebVideoActivity extends BaseActivity {
    @BindView(R.id.web_view)
    public X5WebView x5WebView;

    public String url;

    public static void start(Context context, String url, String title) {
        startWithOptions(context, url, title, false);
    }

    public static void startWithOptions(Context context, String url, String title, boolean showRefresh) {
        Intent intent = new Intent(context, WebVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showRefresh", showRefresh);
        // NEW_TASK lets this start from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_vedio_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        x5WebView.setWebChromeClient(new WebChromeClient());
        x5WebView.setWebViewClient(new WebViewClient() {
            // intent 链接不在页面内加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any URL beginning with "intent" is consumed and never loaded; everything else
                // gets the default handling.
                if (url.startsWith("intent")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        WebSettings ws = x5WebView.getSettings();
        // Zoom support is off, so the built-in controls flag has no gestures to serve.
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);

        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setAllowUniversalAccessFromFileURLs(true);
        // Only methods marked @JavascriptInterface, here just fullScreenOrCancel, can be called
        // from the page through window.android.
        x5WebView.addJavascriptInterface(this, "android");

        handleIntent(getIntent());
        initTitleBar();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        showLoading("刷新中...");
        EventBus.getInstance().post(32, url);
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // The title shown is the text after the last slash: "clips/a.mp4" shows "a.mp4", and a
            // title with no slash shows in full.
            String[] split = title.split("/");
            String name = split[split.length - 1];
            getTitleBar().setTitle(name);
        }
        if (intent.getBooleanExtra("showRefresh", false)) {
            getTitleBar().setRightText("刷新");
        }
        url = intent.getStringExtra("url");
        if (url != null && url.trim().length() > 0) {
            // Encoding keeps the url's own query characters inside the path parameter.
            x5WebView.loadUrl("file:///android_asset/video/videofull.html?path=" + Uri.encode(url));
        }
    }

    @JavascriptInterface
    public void fullScreenOrCancel() {
        // Only landscape switches back to portrait; portrait or an unspecified orientation
        // switches to landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onEvent(int type, Object obj) {
        // Only event 33 is handled here; it clears the loading shown by refresh and reloads.
        if (type == 33) {
            hideLoading();
            handleIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later event 33 reloads using this intent's url and title.
        setIntent(intent);
        Logger.log("------------web video activity，url ", intent.getStringExtra("url"));
        handleIntent(intent);
    }
}

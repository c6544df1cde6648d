/*
 * Plays audio through an X5 web view by loading a bundled asset page and passing the requested
 * path to it as a query parameter. start and startWithRefresh put url, title and a refresh flag
 * into the launch intent, and loadIntent reads them when the view is created, on each new intent,
 * and after a refresh finishes. Tapping the right title-bar button shows a loading message and
 * posts event 32 with the current url. When event 33 arrives, the loading message is hidden and
 * the current intent is loaded again.
 */
package com.telrevex.pro.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

public class WebAudioActivity extends BaseActivity {

    @BindView(R.id.web_view)
    public X5WebView x5WebView;
    /**
     * Holds the url from the last loaded intent, so a refresh posts the path that is currently
     * shown.
     */
    public String url;

    public static void start(Context ctx, String url, String title) {
        // Same as startWithRefresh with the refresh button turned off.
        startWithRefresh(ctx, url, title, false);
    }

    public static void startWithRefresh(Context ctx, String url, String title, boolean showRefresh) {
        Intent intent = new Intent(ctx, WebAudioActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showRefresh", showRefresh);
        ctx.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        x5WebView.setWebChromeClient(new WebChromeClient());
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true consumes any link that starts with "intent", so the web view does
                // not try to load it.
                if (url.startsWith("intent")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        WebSettings webSettings = x5WebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 以下参数是播放时参数
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 支持加载本地文件协议跨域
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        Intent intent = getIntent();
        loadIntent(intent);
        initData();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        showLoading("刷新中...");
        EventBus.getInstance().post(32, url);
    }

    public void loadIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // Only the last slash-separated segment is shown as the title; for example,
            // "music/a/song.mp3" becomes "song.mp3".
            String[] paths = title.split("/");
            title = paths[paths.length - 1];
            getTitleBar().setTitle(title);
        }

        if (intent.getBooleanExtra("showRefresh", false)) {
            getTitleBar().setRightText("刷新");
        }

        // The field is set even when the url is null or blank; in that case nothing is loaded.
        url = intent.getStringExtra("url");
        if ((url != null) && (url.trim().length() > 0)) {
            x5WebView.loadUrl("file:///android_asset/audio/audio.html?path=" + url);
        }
    }

    @Override
    public void onEvent(int event, Object data) {
        if (event == 33) {
            hideLoading();
            loadIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later event 33 reload this newer url instead of the
        // first one.
        setIntent(intent);
        Logger.debug("------------web video activity，url ", intent.getStringExtra("url"));
        loadIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_audio_activity;
    }
}

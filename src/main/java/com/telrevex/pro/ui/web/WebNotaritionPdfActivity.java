/*
 * Shows local PDF files in a web view through a bundled viewer page, with tabs that switch between
 * two files, cgPath and ywPath, and a bottom bar of actions. Extras written by launch are read in
 * bindIntentExtras, which sets each view's visibility and loads the cgPath file; onNewIntent and
 * event 33 run it again. Refresh and rebuild requests go out over the app's EventBus as events 32
 * and 34, and replies come back through onEvent, which hides the loading indicator.
 */
package com.telrevex.pro.ui.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import core.app.router.PageRouter;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.kit.log.LogUtils;

import common.util.ToastUtils;

import jacky.widget.X5WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebNotaritionPdfActivity extends BaseActivity {


    @BindView(R.id.web_view)
    public X5WebView x5WebView;
    @BindView(R.id.tv_cg)
    public TextView tvCg;
    @BindView(R.id.tv_yw)
    public TextView tvYw;
    @BindView(R.id.vg_bottonm)
    public ViewGroup vgBottom;

    @BindView(R.id.tv_rebuild)
    public TextView tvRebuild;

    @BindView(R.id.tv_notary_list)
    public TextView tvNotaryList;

    @BindView(R.id.tv_title_cg)
    public TextView tvTitleCg;
    /**
     * Paths to local PDF files: cgPath is shown first, and ywPath only when its tab is tapped.
     */
    public String cgPath;
    public String ywPath;
    public String notaryItemId;

    public String fileId;
    public String notaryDocumentId;
    public String notaryDocumentName;
    public String translateFileId;


    /**
     * Whether the bottom action bar is hidden; bindIntentExtras also forces it true when both of
     * the bar's buttons are hidden.
     */
    public boolean hideBottom;
    public String leftTitle;



    @Override
    public int getLayoutId() {
        return R.layout.web_notarition_activity;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Zoom and a wide viewport let the page scale freely. JavaScript and file access let the
        // asset viewer page run and read local files, while universal access from file URLs stays
        // off.
        WebSettings ws = x5WebView.getSettings();
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);//是否显示缩放按钮
        ws.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式

        ws.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setAllowUniversalAccessFromFileURLs(false);

        showRefreshButton();
        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public void onPageStarted2(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished2(WebView webView, String s) {
                webView.postDelayed(() -> {
                }, 150);
            }

            @Override
            public boolean shouldOverrideUrl(WebView webView, String s) {
                return false;
            }

            @Override
            public void onReceivedTitle2(WebView webView, String s) {

            }
        });


        /**取值*/
        bindIntentExtras(getIntent());
    }


    public void bindIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }

        ywPath = intent.getStringExtra("ywPath");
        cgPath = intent.getStringExtra("cgPath");

        notaryItemId = intent.getStringExtra("notaryItemId");
        hideBottom = intent.getBooleanExtra("hideBottom", false);

        boolean hideRebuild = intent.getBooleanExtra("hideRebuild", false);//重新生成
        boolean notaryList = intent.getBooleanExtra("notaryList", false);//查看对照


        /*重新生成*/
        fileId = intent.getStringExtra("file_id");
        notaryDocumentId = intent.getStringExtra("notaryDocumentId");
        notaryDocumentName = intent.getStringExtra("notaryDocumentName");
        translateFileId = intent.getStringExtra("translateFileId");

        // leftTitle labels both the cgPath tab and the single-file title.
        leftTitle = intent.getStringExtra("leftTitle");        tvCg.setText(leftTitle);

        // A true notaryList hides the list button, just as a true hideRebuild hides the rebuild
        // button. Example: with hideBottom false, hideRebuild true and notaryList true, both
        // buttons are hidden, then the check below sets hideBottom, so the whole bar is hidden.
        if (!hideBottom) {
            tvRebuild.setVisibility(hideRebuild ? View.GONE : View.VISIBLE);
            tvNotaryList.setVisibility(notaryList ? View.GONE : View.VISIBLE);
        }
        if (hideRebuild && notaryList) {
            hideBottom = true;
        }
        vgBottom.setVisibility(hideBottom ? View.GONE : View.VISIBLE);


        tvTitleCg.setText(leftTitle);
        // When a readable ywPath file exists the two tabs show; otherwise only the plain title
        // shows.
        tvTitleCg.setVisibility(hasYwFile() ? View.GONE : View.VISIBLE);
        tvCg.setVisibility(hasYwFile() ? View.VISIBLE : View.GONE);
        tvYw.setVisibility(hasYwFile() ? View.VISIBLE : View.GONE);

        loadCgPdf();
    }


    private void loadCgPdf() {
        // A null or blank path loads nothing and shows no message; a path to a missing file shows
        // a toast and keeps the current page.
        if (cgPath != null && cgPath.trim().length() > 0) {
            if (!new File(cgPath).exists()) {
                ToastUtils.show("文件不存在");
                return;
            }

            x5WebView.loadUrl(viewerUrl(cgPath));
        }
    }

    private static String viewerUrl(String path) {
        // Uri.encode keeps slashes but escapes other reserved characters, so "/sdcard/a b.pdf"
        // becomes file=/sdcard/a%20b.pdf and the viewer reads it as one parameter.
        return "file:///android_asset/viewer.html?file=" + Uri.encode(path, "/");
    }

    @OnClick({R.id.img, R.id.tv_cg, R.id.tv_yw, R.id.tv_edit, R.id.tv_rebuild, R.id.tv_notary_list})
    public void click(View view) {
        switch (view.getId()) {

            case R.id.img://返回
                finish();
                break;

            case R.id.tv_cg:

                // Moves the highlight to the cgPath tab and restores the bottom bar as hideBottom
                // says.
                tvCg.setTextColor(getResources().getColor(R.color.white));
                tvYw.setTextColor(getResources().getColor(R.color.color_000033));
                tvCg.setBackground(getResources().getDrawable(R.drawable.default_btn_bg_left));
                tvYw.setBackground(getResources().getDrawable(R.drawable.radius_btn_bg_right));

                vgBottom.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
                x5WebView.loadUrl(viewerUrl(cgPath));

                break;
            case R.id.tv_yw:

                tvCg.setBackground(getResources().getDrawable(R.drawable.radius_btn_bg_left));
                tvYw.setBackground(getResources().getDrawable(R.drawable.default_btn_bg_right));

                tvCg.setTextColor(getResources().getColor(R.color.color_000033));
                tvYw.setTextColor(getResources().getColor(R.color.white));

                // Tapping the ywPath tab hides the bottom bar.
                vgBottom.setVisibility(View.GONE);
                x5WebView.loadUrl(viewerUrl(ywPath));
                break;

            case R.id.tv_rebuild:
                showLoading("刷新中...");
                // The rebuild request carries the identifiers read from the intent; the loading
                // indicator stays up until the reply event arrives.
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("fileId", fileId);
                arguments.put("notaryDocumentId", notaryDocumentId);
                arguments.put("notaryDocumentName", notaryDocumentName);
                arguments.put("notaryItemId", notaryItemId);
                arguments.put("translateFileId", translateFileId);
                //请求重新生成，结果以事件33返回
                EventBus.getInstance().post(34, arguments);

                break;

            case R.id.tv_notary_list://查看对照
                Map<String, Object> arguments_notaryList = new HashMap<>();
                arguments_notaryList.put("notaryItemId", notaryItemId);
                // Passes only notaryItemId to the comparison page.
                PageRouter.open(this, "notaritioncomparision", arguments_notaryList);
                break;

            case R.id.tv_edit:
                Map<String, Object> arguments_edit = new HashMap<>();
                PageRouter.open(getActivity(), "editnotarition", arguments_edit);
                break;
        }
    }


    /**
     * 是否有原文pdf 文件
     */
    public boolean hasYwFile() {
        // True only when ywPath is non-empty and names an existing file.
        return !TextUtils.isEmpty(ywPath) && new File(ywPath).exists();
    }

    //pdf的刷新，新路径以事件39返回
    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        showLoading("刷新中...");
        // Sends the current cgPath as the refresh request's payload; the indicator stays up until
        // onEvent handles the reply.
        EventBus.getInstance().post(32, cgPath);
    }


    @Override
    public void onEvent(int event, Object arguments) {
        // Rebinding from getIntent rereads the latest intent's extras, so cgPath reverts to the
        // intent value, not any path delivered by event 39.
        if (event == 33) {
            hideLoading();
            bindIntentExtras(getIntent());
        } else if (event == 39) {
            hideLoading();
            cgPath = (String) arguments;
            LogUtils.log("flutter-onEventAccept--", cgPath);
            loadCgPdf();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any page still loading before the activity closes.
        x5WebView.stopLoading();
        super.onBackPressed();
    }

    public static void launch(Context context,
                              String cgPath,
                              String ywPath,
                              String notaryItemId,
                              boolean showRefresh,
                              boolean hideBottom,
                              boolean hideRebuild,
                              boolean notaryList,
                              String fileId,
                              String notaryDocumentId,
                              String notaryDocumentName,
                              String translateFileId,
                              String leftTitle) {
        // These keys must match the ones read in bindIntentExtras; fileId goes under "file_id".
        Intent intent = new Intent(context, WebNotaritionPdfActivity.class);
        intent.putExtra("cgPath", cgPath);
        intent.putExtra("ywPath", ywPath);
        intent.putExtra("notaryItemId", notaryItemId);
        intent.putExtra("showRefresh", showRefresh);
        intent.putExtra("hideBottom", hideBottom);
        intent.putExtra("hideRebuild", hideRebuild);
        intent.putExtra("notaryList", notaryList);
        intent.putExtra("file_id", fileId);
        intent.putExtra("notaryDocumentId", notaryDocumentId);
        intent.putExtra("notaryDocumentName", notaryDocumentName);
        intent.putExtra("translateFileId", translateFileId);
        intent.putExtra("leftTitle", leftTitle);
        context.startActivity(intent);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means a later event 33, which rereads getIntent, uses these
        // new extras.
        setIntent(intent);
        String oldCgPath = intent.getStringExtra("cgPath");
        bindIntentExtras(intent);
    }
}

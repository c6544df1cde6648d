/*
 * Shows a web page inside the app, driven by a Build object. Callers configure a Build with the
 * URL, title, parameters and POST or file mode, then call show, which puts it in the Intent.
 * initView reads the Build back, sets up the web view and lets Build.loadUrl turn the parameters
 * into a query string or POST body. Session parameters are added unless the URL is fixed. Page
 * navigations go through handleCallbackUrl and back presses through handleRealNameUrl, so markers
 * in the URL can close the screen, open the sub-account list or ask before leaving real-name
 * verification.
 */
package com.telrevex.pro.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.mine.SubAccountListActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import core.app.dialog.DialogBuilder;
import com.app.common.EventBus;
import common.base.core.AppConstants;
import core.app.ui.base.BaseActivity;
import com.zenvatro.log.Logger;
import com.lib.util.ActivityNavigator;

import jacky.widget.ToolBar;
import jacky.widget.X5ReaderView;
import jacky.widget.X5WebView;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单的WebAcvitiy 简单的WebAcvitiy
 */
public class WebDocEditActivity extends BaseActivity {

    /**
     * Once the current URL contains this page name, back presses stop walking web history and
     * leave the screen.
     */
    private static final String successPageUrl = "proSuccess.htm";

    /**
     * Holds the launch parameters. It is Serializable so show can put the whole object in the
     * Intent, which means every field added later must also be serializable.
     */
    public static class Build implements Serializable{

        public String url;
        public String title;
        public boolean isPost;//是否POST方式提交

        public boolean fixUrlTitle = false;

        /**
         * When true, loadUrl skips addToken and sends only the pairs added through addPart.
         */
        public boolean fixUrl = false;//默认携带token

        public boolean isOpenFile = false;//是否打开文件
        public String fileSuffix;//文件后缀名
        public String fileName;//文件名

        //参数 key/values
        public List<String> mParms = new ArrayList<>();

        public Build(String url, String title) {
            this(false, url, title);
        }

        /**
         * Appends the common client parameters, plus token, user id and org id when a user is
         * logged in. loadUrl calls this only when fixUrl is false, so these pairs come after any
         * pairs added earlier with addPart.
         */
        private Build addToken() {
            addPart("version", String.valueOf(216148));
            addPart("deviceType", "8");
            addPart("appType", AppConstants.APP_TYPE);
            addPart("version", "v1.0");

            UserBean userBean =  App.getCurrentUser();
            if(userBean != null){
                addPart("token", userBean.token);
                addPart("userId", userBean.userId);
                if (!mParms.contains("orgId")) {
                    addPart("orgId",  userBean.getNotaryCaseOrgId());
                }
            }
            return this;
        }

        public Build(boolean isPost, String url, String title) {
            this.isPost = isPost;
            if(url.contains("://")){
                this.url = url;
            }else{
                this.url = "https://" + url;
            }

            this.title = title;
        }

        /**
         * mParms stores keys and values flat in alternating slots, so index i is a key and i+1 its
         * value. loadUrl reads the list two entries at a time and depends on this pairing.
         */
        public Build addPart(String key, String value){
            mParms.add(key);
            mParms.add(value);
            return this;
        }

        /** 固定返回的标题 **/
        public Build fixUrlTitle(boolean fixUrlTitle) {
            this.fixUrlTitle = fixUrlTitle;
            return this;
        }

        /** 设置url固定不加公共参数 **/
        public Build fixedUrl(boolean isFix) {
            this.fixUrl = isFix;
            return this;
        }

        /**加载URL**/
        public void loadUrl(X5WebView webView){
            if(webView == null){
                Logger.warn("input x5webview is null....");
                return;
            }

            if(!fixUrl) {
                addToken();//公共token参数
            }

            Logger.debug("webview load url:", isPost?"POST":"GET", url);
            int size = mParms.size();

            StringBuilder params = new StringBuilder(); // 多参数拼接

            // Every pair is written with a leading '&'. For POST the first '&' is removed; for GET
            // it becomes '?' when the URL has no query yet.
            for (int i=0; i<size; i+=2) {
                params.append('&');
                params.append(mParms.get(i));
                params.append('=');
                params.append(mParms.get(i+1));
            }

            //POST方式提交
            if(isPost && !isOpenFile){
                // The check on size matters because deleteCharAt(0) on an empty builder throws.
                if(size > 0) {
                    params.deleteCharAt(0);
                }

                webView.postUrl(url, params.toString().getBytes(Charset.forName("utf-8")));
                return;
            }

            if(url.indexOf('?') == -1 && size > 0){
                params.setCharAt(0, '?');   // 把第一个参数的 & 改成 ?
            }
            params.insert(0, url);

            // In file mode the web view's parent is cast to X5ReaderView, so the layout must nest
            // the web view inside the reader. The reader receives the bare url, file name and
            // suffix, not the assembled parameter string.
            X5ReaderView readerView = isOpenFile ? (X5ReaderView) webView.getParent() : null;
            if(readerView != null){
                readerView.loadPdf(url, fileName, fileSuffix, true);
            }else{
                webView.loadUrl(params.toString());
            }

        }

        /** 打开文件 **/
        public Build openFile(String fileSuffix, String fileName) {
            this.isOpenFile = true;
            this.fileSuffix = fileSuffix;
            this.fileName = fileName;
            return this;
        }

        /** 打开Pdf文件 **/
        public Build openPdfFile(String fileName) {
            return openFile("pdf", fileName);
        }

        public void show(Context context) {
            show(context, false);
        }

        /**
         * isShowClose travels as its own extra and only decides whether the title bar shows a
         * close label.
         */
        public void show(Context context, boolean isShowClose) {
            Intent intent = new Intent(context, WebDocEditActivity.class);
            intent.putExtra("build", this);
            intent.putExtra("isShowClose", isShowClose);
            context.startActivity(intent);
        }

    }

    /**
     * Set in initView from the Intent. The title listener and onBackPressed read it, so both rely
     * on initView having run.
     */
    public Build build;

    @BindView(R.id.web_view) public X5WebView x5WebView;
    @BindView(R.id.file_reader_view) public X5ReaderView x5ReaderView;

    /**
     * 所有的控件 在 initViews 中初始化 所有的控件 在 initViews 中初始化
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // Views must be bound before the settings below touch x5WebView.
        bindViews();

        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // Either replaces the user agent with the app marker alone or appends the marker to the
        // default string.
        if(App.useAppUserAgentOnly()){
            x5WebView.getSettings().setUserAgentString("fxNotaryApp");
        }else{
            String ua = x5WebView.getSettings().getUserAgentString();
            x5WebView.getSettings().setUserAgentString(ua + ";fxNotaryApp");
        }

        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public void onReceivedTitle2(WebView webView, String title) {
                // With fixUrlTitle set, the toolbar keeps the Build title instead of following
                // page titles.
                if(!build.fixUrlTitle) {
                    getToolbar(WebDocEditActivity.this).setTitle(title);
                }
            }

            @Override
            public void onPageStarted2(WebView webView, String s, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished2(WebView webView, String s) {
            }

            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                // When handleCallbackUrl returns true, the web view does not load the URL itself.
                return routeUrl(WebDocEditActivity.this, url);
            }
        });

        Serializable obj= getIntent().getSerializableExtra("build");
        // Anything other than a Build, including a missing extra, throws here, so this screen can
        // only be started through Build.show.
        if(obj instanceof Build) {
            build = (Build) obj;
        } else {
            throw new IllegalArgumentException("U input wrong params...." + obj
                    + ", u must use WebActivity.Build to startActivity");
        }

        // build is assigned before loading starts, so callbacks triggered by the load can read it.
        build.loadUrl(x5WebView);
        getTitleBar().setTitle(build.title);

        //是否显示关闭按键
        boolean isShowClose = getIntent().getBooleanExtra("isShowClose", false);
        // This label appears only when the launcher passed true to show.
        if(isShowClose){
            getTitleBar().setRightText("关闭");
        }
    }

    /**
     * 返回按钮被点击 返回按钮被点击
     *
     * @param view 被点击的控件 被点击的控件
     */
    @Override
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web view receives results for requests it started.
        x5WebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        String url = x5WebView.getUrl();
        // A real-name URL can consume the back press by showing the exit dialog or by finishing
        // the screen.
        if(handleRealNameUrl(url)){
            return;
        }

        // History is walked back only while the page is neither the success page nor the start
        // URL. From either of those, back leaves the screen.
        if (x5WebView.canGoBack() && !x5WebView.getUrl().contains(successPageUrl) && !x5WebView.getUrl().contains(build.url)) {
            x5WebView.goBack();
        }else{
            // Listeners registered for event 37 on the app EventBus are notified before the
            // activity closes.
            EventBus.getInstance().post(37,null);
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {

        // The reader is stopped and the web view destroyed before the base class tears down.
        x5ReaderView.stopReader();
        x5WebView.destroy();
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        x5WebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ----- 实名认证操作
    private boolean handleRealNameUrl(String url){
        boolean isStaticUrl = false;
        // A null URL, for example before any page has loaded, leaves back handling to the caller.
        if ( url == null ) return false;


        // Returns true and keeps the screen open. The positive button has no listener, so it only
        // dismisses the dialog, while the negative button finishes through onRealNameExit.
        if(url.contains("realNameStatus=13")){
            isStaticUrl = true;
            new DialogBuilder()
                    .setTitle("提示")
                    .setMessage("取证、申请保管函、申请出证均需实名,未成完实名将无法进行以上操作，是否继续实名认证？")
                    .setPositiveButton("继续认证", null)
                    .setNegativeButton("退出认证", this::onRealNameExit)
                    .show(getActivity());
            return true;
        }

        // Reaching the real-name service page closes this screen and reports the back press as
        // handled.
        if(url.contains("https://h5.service.example/realName")) {
            isStaticUrl = true;
            finish();
        }
        return isStaticUrl;
    }

    /**
     * Runs for every navigation the page requests. The comeback marker finishes the activity, and
     * the add-sub-account marker opens SubAccountListActivity on top. Both return true, so the web
     * view skips the URL.
     */
    private boolean handleCallbackUrl(String url){
        boolean isStaticUrl = false;

        if(url != null) {
            if(url.contains("realNameStatus=comeback")){
                isStaticUrl = true;
                finish();
            } else if (url.contains("realNameStatus=addSubAccount")) {
                ActivityNavigator.start(this, SubAccountListActivity.class);
                return true;
            }
        }

        return isStaticUrl;
    }

    private void onRealNameExit(DialogInterface dialog, int which){
        this.finish();
    }

    /**
     * A static bridge the anonymous listener uses to reach the private handler.
     */
    public static boolean routeUrl(WebDocEditActivity activity, String url) {
        return activity.handleCallbackUrl(url);
    }

    public static ToolBar getToolbar(WebDocEditActivity activity) {
        return activity.getTitleBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_activity;
    }

}

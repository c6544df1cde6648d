/*
 * Hosts an X5 web view driven by a Serializable Build, which callers fill in and pass through the
 * intent with show(). initView reads the Build back, loads it and sets the title. The Build is
 * kept in a field because the title callback and the back handling read it later. Build.loadUrl
 * adds app and user parameters, then either posts them as a form body, hands a file to the reader
 * view that contains the web view, or sends a GET with a query string. Navigation to some
 * addresses is caught to close the screen or open the sub-account list, and the back key is
 * checked for the real-name certification pages.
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
import com.tencent.smtt.sdk.WebView;

import core.app.dialog.DialogBuilder;
import com.telrevex.pro.AppConfig;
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

public class WebActivity extends BaseActivity {

    /**
     * When the current page address contains this name, back no longer walks the web history and
     * closes the activity instead.
     */
    private static final String successPage = "proSuccess.htm";

    @BindView(R.id.web_view)
    public X5WebView x5WebView;
    @BindView(R.id.file_reader_view)
    public X5ReaderView x5ReaderView;
    public Build build;

    /**
     * Static bridges let the anonymous listener in initView reach the activity's private handler
     * and its title bar.
     */
    public static boolean handleUrl(WebActivity webActivity, String s) {
        return webActivity.handleSubAccountUrl(s);
    }

    public static ToolBar getToolBar(WebActivity webActivity) {
        return webActivity.getTitleBar();
    }

    /**
     * Travels as an intent extra, so it must stay Serializable. addPart adds to mParms in pairs,
     * so even indexes hold keys and the next index holds each key's value.
     */
    public static class Build implements Serializable {
        public String url;
        public String title;
        public boolean isPost;
        public List<String> mParms;
        public boolean fixUrlTitle = false;
        public boolean fixUrl = false;

        public boolean isOpenFile = false;
        public String fileSuffix, fileName;

        public Build(String url, String title) {
            this(false, url, title);
        }

        public Build(boolean isPost, String url, String title) {
            mParms = new ArrayList<>();
            this.isPost = isPost;
            if (url.contains("://")) {
                this.url = url;
            } else {
                this.url = "https://" + url;
            }
            this.title = title;
        }

        /**
         * Adds fixed app parameters and, when a user is signed in, token, userId and orgId. The
         * orgId check searches the whole pair list, so an "orgId" that a caller added earlier with
         * addPart is kept, and the user's default is not added.
         */
        private Build addToken() {
            addPart("version", String.valueOf(216148));
            addPart("deviceType", "8");
            addPart("appType", AppConfig.APP_TYPE);
            addPart("version", "v1.0");

            UserBean user = App.getCurrentUser();
            if (user != null) {
                addPart("token", user.token);
                addPart("userId", user.userId);
                if (!mParms.contains("orgId")) {
                    addPart("orgId", user.getNotaryCaseOrgId());
                }
            }
            return this;
        }

        /**
         * Duplicate keys are allowed. Keys and values are later joined into the query or body
         * without encoding.
         */
        public Build addPart(String key, String value) {
            mParms.add(key);
            mParms.add(value);
            return this;
        }

        public Build fixUrlTitle(boolean fixUrlTitle) {
            this.fixUrlTitle = fixUrlTitle;
            return this;
        }

        public Build fixedUrl(boolean fixUrl) {
            this.fixUrl = fixUrl;
            return this;
        }

        public void loadUrl(X5WebView x5WebView) {
            if (x5WebView == null) {
                Logger.error("input x5webview is null....");
                return;
            }
            // With fixedUrl(true) only the pairs the caller added are sent.
            if (!fixUrl) {
                addToken();
            }
            Logger.debug("webview load url:", isPost ? "POST" : "GET", url, mParms);

            StringBuilder builder = new StringBuilder();
            int len = mParms.size();
            for (int i = 0; i < len; i += 2) {
                builder.append('&').append(mParms.get(i)).append('=').append(mParms.get(i + 1));
            }

            if (isPost && !isOpenFile) {
                // Without this check, deleteCharAt(0) on an empty builder would throw.
                if (len > 0) {
                    builder.deleteCharAt(0);
                }
                x5WebView.postUrl(url, builder.toString().getBytes(Charset.forName("utf-8")));
            } else {
                // The leading '&' becomes '?' only when the url has no query yet; with zero pairs
                // nothing is added.
                if (url.indexOf('?') == -1 && len > 0) {
                    builder.setCharAt(0, '?');
                }
                builder.insert(0, url);

                X5ReaderView x5ReaderView;
                // In file mode the web view's parent is cast to X5ReaderView, and the reader gets
                // the bare url, file name and suffix, not the built query string.
                if(isOpenFile) {
                    x5ReaderView = (X5ReaderView) x5WebView.getParent();
                } else {
                    x5ReaderView = null;
                }
                if(x5ReaderView != null) {
                    x5ReaderView.loadPdf(url, fileName, fileSuffix, true);
                    return;
                }

                x5WebView.loadUrl(builder.toString());
            }
        }

        public Build openFile(String fileSuffix, String fileName) {
            isOpenFile = true;
            this.fileSuffix = fileSuffix;
            this.fileName = fileName;
            return this;
        }

        public Build openPdfFile(String fileName) {
            return openFile("pdf", fileName);
        }

        /**
         * Opens without the right-hand close text.
         */
        public void show(Context context) {
            show(context, false);
        }

        public void show(Context context, boolean isShowClose) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("build", this);
            intent.putExtra("isShowClose", isShowClose);
            context.startActivity(intent);
        }
    }

    private void onExitCertification(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Returns true when it has handled the back press itself. For realNameStatus=13 it shows a
     * dialog: the positive button has no listener, so it only closes the dialog and the user
     * stays, while the negative button finishes. The real-name page address finishes at once.
     */
    private boolean handleRealNameUrl(String url) {
        if (url == null)
            return false;
        if (url.contains("realNameStatus=13")) {
            new DialogBuilder().setTitle("提示").setMessage("取证、申请保管函、申请出证均需实名,未成完实名将无法进行以上操作，是否继续实名认证？").setPositiveButton("继续认证", null).setNegativeButton("退出认证", (dialog, which) -> onExitCertification(dialog, which)).show(getActivity());
            return true;
        } else if (url.contains("https://h5.evidence-service.example/realName")) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Its result goes back to the web view listener as the decision for that navigation:
     * "comeback" closes this screen and "addSubAccount" opens the sub-account list.
     */
    private boolean handleSubAccountUrl(String url) {
        if(url != null && url.contains("realNameStatus=comeback")) {
            finish();
            return true;
        } else if(url != null && url.contains("realNameStatus=addSubAccount")) {
            ActivityNavigator.start(this, SubAccountListActivity.class);
            return true;
        }
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        x5WebView.getSettings().setJavaScriptEnabled(true);
        x5WebView.getSettings().setUseWideViewPort(true);
        x5WebView.getSettings().setLoadWithOverviewMode(true);

        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {

            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                return handleUrl(WebActivity.this, url);
            }

            @Override
            public void onPageFinished2(WebView webView, String s) {
            }

            @Override
            public void onPageStarted2(WebView webView, String s, Bitmap bitmap) {
            }

            @Override
            public void onReceivedTitle2(WebView webView, String s) {
                // build is assigned further down in this method. Page titles replace the toolbar
                // title unless fixUrlTitle is set.
                if (!build.fixUrlTitle) {
                    getToolBar(WebActivity.this).setTitle(s);
                }
            }
        });
        Object obj = getIntent().getSerializableExtra("build");
        if (obj instanceof Build) {
            build = (Build) obj;
            // The load starts before the Build's title is set, so a page title that arrives later
            // can still replace it.
            build.loadUrl(x5WebView);
            getTitleBar().setTitle(build.title);
            if(getIntent().getBooleanExtra("isShowClose", false)) {
                getTitleBar().setRightText("关闭");
            }
        } else {
            // Starting this activity with anything other than a Build in "build", including
            // nothing, ends here with an exception.
            throw new IllegalArgumentException("U input wrong params...." + obj + ", u must use WebActivity.Build to startActivity");
        }
    }

    @Override
    public void onRightClick(View view) {
        // The right-hand "关闭" text only appears when isShowClose was passed as true.
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the activity first and are then passed to the web view as well.
        x5WebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Real-name handling goes first; if it handles the press, web history is left untouched.
        if(handleRealNameUrl(x5WebView.getUrl())) {
            return;
        }
        // Steps back only when there is history, the page is not the success page, and its address
        // does not contain the starting url (a substring test); otherwise the default back closes
        // the activity.
        if(x5WebView.canGoBack()
                && !x5WebView.getUrl().contains(successPage)
                && !x5WebView.getUrl().contains(build.url)) {
            x5WebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The reader is stopped before the base teardown.
        x5ReaderView.stopReader();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        x5WebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public int getLayoutId() {
        // This layout must hold both web_view and file_reader_view, because the binding requires
        // each of them.
        return R.layout.web_activity;
    }
}

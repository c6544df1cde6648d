/*
 * Hosts a web view that opens one of three pages, chosen when the fragment attaches to its
 * context, and reloads that page whenever the fragment resumes or is shown again. onAttachContext
 * sets pageType, url and the case identifiers, and openPage turns them into query parameters and
 * loads them. A result from another activity or from a permission prompt sets suppressReload, so
 * the next openPage keeps the open page instead of reloading it. A listener added in onViewCreated
 * keeps the title bar's title and home button in step with the loaded page.
 */
package com.telrevex.pro.ui.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.tencent.smtt.sdk.WebView;

import core.app.ui.base.BaseFragment;

import jacky.widget.ToolBar;
import jacky.widget.X5WebView;

import java.util.Map;

public class WebFragment extends BaseFragment {


    @BindView(R.id.web_view)
    public X5WebView mWebView;

    public int pageType = 0;//0-- 默认  1-- 案件申办  2--聊天
    public String url;
    public String orgId;
    public String caseId;
    /**
     * Set by activity and permission results; openPage reads it, skips one reload and clears it.
     */
    private boolean suppressReload;
    /**
     * Substring that marks the mobile index page, where back navigation and the home button are
     * both disabled.
     */
    private final static String MOBILE_INDEX_PAGE = "v_indexMobile.htm";

    @Override
    public int getLayoutId() {
        return R.layout.web_activity;
    }

    /**
     * Both helpers return the same title bar; the page listener uses them to reach it from inside
     * its anonymous class.
     */
    public static ToolBar toolBarForTitle(WebFragment fragment){
        return  fragment.getTitleBar();
    }

    public static ToolBar toolBarForHomeButton(WebFragment fragment){
        return  fragment.getTitleBar();
    }

    /**
     * Adds isCase (the pageType number) and caseId, sent empty when null; orgId is added only when
     * present. For a case page with caseId "7" and no orgId, the parameters are isCase=1 and
     * caseId=7.
     */
    private void openPage() {
        if (!suppressReload) {
            WebActivity.Build build = new WebActivity.Build(url, "")
                    .addPart("isCase", String.valueOf(pageType))
                    .addPart("caseId", caseId != null ? caseId : "");
            if (orgId != null) {
                build.addPart("orgId", orgId);
            }
            build.loadUrl(mWebView);
        }
        // Cleared whether or not a load happened, so each time the flag is set only one reload is
        // skipped.
        suppressReload = false;
    }

    @Override
    public void onAttachContext(Context context) {
        // A host that implements ExtrasProvider must supply type "chat" or "case"; any other
        // value, or a missing one, throws. Any other host gets the default page.
        if (context instanceof ExtrasProvider) {
            Map<String,String> params = ((ExtrasProvider)context).getExtras();
            String type = params.get("type");
            if ("chat".equals(type)){
                pageType = 2;
                url = params.get("url");
            }
            else if ("case".equals(type)){
                caseId = params.get("caseId");
                orgId = params.get("orgId");
                pageType = 1;
                url = "https://www.ezcun.com/caseApplyOrder/showCaseApply.htm";
            }
            else {
                throw new IllegalArgumentException("not found right type");
            }
        }
        else {
            pageType = 0;
            url = "https://www.ezcun.com/testify/showMyApply.htm";
        }
    }

    @Override
    public void onBackClick(View view) {
        // On the index page back is ignored. Elsewhere it steps back through the web view's
        // history, and does nothing when there is no history.
        if (!mWebView.getUrl().contains(MOBILE_INDEX_PAGE)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    //重新显示时刷新
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            openPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skipping the reload in the onResume that follows keeps the page that receives this
        // result.
        suppressReload = true;
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        suppressReload = true;
        mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            mWebView.setFragment(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getTitleBar().setTitle("在线申办");
        getTitleBar().setDisplayHomeAsUpEnabled(false);

        // Case and chat pages hide the title bar entirely.
        if (pageType == 1 || pageType == 2) {
            getTitleBar().setVisibility(View.GONE);
        }

        mWebView.setFragment(this);
        mWebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public void onPageStarted2(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished2(WebView Webview, String pageUrl) {
                // The home button shows only off the root pages; a URL that contains the index,
                // login or exit page, or either starting page, disables it.
                boolean homeBtnEnable = !(pageUrl.contains(MOBILE_INDEX_PAGE)
                        || pageUrl.contains("https://www.ezcun.com/caseApplyOrder/showCaseApply.htm")
                        || pageUrl.contains("https://www.ezcun.com/testify/showMyApply.htm")
                        || pageUrl.contains("H5/v_login.htm")
                        || pageUrl.contains("exit.htm"));
                toolBarForHomeButton(WebFragment.this).setDisplayHomeAsUpEnabled(homeBtnEnable);
            }

            @Override
            public boolean shouldOverrideUrl(WebView webView, String s) {
                return false;
            }

            @Override
            public void onReceivedTitle2(WebView webView, String title) {
                toolBarForTitle(WebFragment.this).setTitle(title);
            }
        });
    }

    /**
     * Implemented by a host context to choose the page; read once, in onAttachContext.
     */
    public interface ExtrasProvider{
        Map<String,String> getExtras();
    }
}

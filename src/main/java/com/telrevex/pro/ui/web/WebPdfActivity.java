/*
 * Shows a PDF inside a web view by loading the bundled viewer.html asset with the encoded url as
 * its file parameter, and can replace that document by uploading a file the user picks.
 * handleIntent reads the launch extras into url, title and docId and sets up the toolbar buttons.
 * The refresh button shows loading and posts event 32 with the url; event 33 hides loading and
 * runs handleIntent again on the current intent, while event 36 only hides loading. The update
 * button opens a file chooser, and its result flows through path resolution, FileUploader and
 * submitDocument, which posts event 35 with the new fileId.
 */
package com.telrevex.pro.ui.web;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.zenvatro.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import helper.util.FileUploader;
import helper.util.FileUtils;
import common.util.ToastUtils;

import jacky.widget.ToolBar;
import jacky.widget.X5WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class WebPdfActivity extends BaseActivity {
    @BindView(R.id.web_view)
    public X5WebView x5WebView;

    /**
     * Set from the "url" extra in handleIntent and posted with event 32 when refresh is pressed.
     */
    public String url;
    /**
     * Kept after handleIntent because submitDocument sends it as docName.
     */
    public String title;
    /**
     * Passed to the submit call after an upload so the server ties the file to this document.
     */
    public String docId;

    /**
     * The four accessors below all return getTitleBar(), so the listener's null check on one
     * covers the call made on another.
     */
    public static ToolBar getToolBarForLoading(WebPdfActivity activity) {
        return activity.getTitleBar();
    }

    public static ToolBar getToolBarForFinish(WebPdfActivity activity) {
        return activity.getTitleBar();
    }

    public static ToolBar getToolBarForRefresh(WebPdfActivity activity) {
        return activity.getTitleBar();
    }

    public static ToolBar getToolBarForEnable(WebPdfActivity activity) {
        return activity.getTitleBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        WebSettings ws = x5WebView.getSettings();


        // Pinch zoom works but the on-screen zoom buttons stay hidden; the wide viewport with
        // overview mode fits the page to the screen width.
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setJavaScriptEnabled(true);

        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setAllowUniversalAccessFromFileURLs(true);

        // The title bar is initialised before handleIntent, which sets its title and right-side
        // buttons.
        initTitleBar();

        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {

            private void enableRightView() {
                ToolBar toolBar = getToolBarForRefresh(WebPdfActivity.this);
                if (toolBar != null) {
                    getToolBarForEnable(WebPdfActivity.this).getRightView().setEnabled(true);
                }
            }

            @Override
            public void onPageStarted2(WebView x5WebView2, String url, Bitmap bitmap) {
                ToolBar toolBar = getToolBarForLoading(WebPdfActivity.this);
                if (toolBar != null) {
                    // The right button is disabled while a page loads so it can't be pressed
                    // mid-load.
                    getToolBarForFinish(WebPdfActivity.this).getRightView().setEnabled(false);
                }
            }

            @Override
            public void onPageFinished2(WebView x5WebView2, String url) {
                // Re-enabling waits 150 ms after the page finishes, posted on the web view's own
                // queue.
                x5WebView2.postDelayed(() -> enableRightView(), 150);
            }

            @Override
            public void onReceivedTitle2(WebView x5WebView2, String target) {
            }

            // Returning false lets the web view load every navigation itself.
            @Override
            public boolean shouldOverrideUrl(WebView x5WebView, String url) {
                // 不拦截
                return false;
            }
        });

        // Runs last so the first load already has the settings and listener above.
        handleIntent(getIntent());
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // The loading dialog stays until onEvent receives event 33 or 36.
        showLoading("刷新中...");
        EventBus.getInstance().post(32, url);
    }

    @Override
    public void onRightSecondClick(View v) {
        super.onRightSecondClick(v);

        Intent intent = new Intent();
        intent.setType("file/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent wrapIntent = Intent.createChooser(intent, "选择文件");
        startActivityForResult(wrapIntent, FILE_REQUEST_CODE);
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("title");
        getTitleBar().setTitle(title);
        // With the update flag, the update image goes in the second slot and refresh appears as an
        // image only if showRefresh is set; without it, refresh is the text "刷新". For example,
        // isShowUpdate false and showRefresh true gives the text button.
        if (intent.getBooleanExtra("isShowUpdate", false)) {
            getTitleBar().setRightSecondImage(R.mipmap.ic_update);
            if (intent.getBooleanExtra("showRefresh", false)) {
                getTitleBar().setRightImage(R.mipmap.ic_refresh);
            }
        } else {
            if (intent.getBooleanExtra("showRefresh", false)) {
                getTitleBar().setRightText("刷新");
            }
        }

        url = intent.getStringExtra("url");
        docId = intent.getStringExtra("docId");

        // A null or blank url leaves the current page as it is. Uri.encode keeps the url's own "?"
        // and "&" inside the file parameter, so "a?b=1" is sent as file=a%3Fb%3D1.
        if (url != null && url.trim().length() > 0) {
            // 通过 viewer.html 加载 pdf
            x5WebView.loadUrl("file:///android_asset/viewer.html?file=" + Uri.encode(url));
        }
    }

    public static void start(Context context, String url, String title) {
        // A plain start shows neither button and passes an empty docId.
        startWithOptions(context, url, title, false, false, "");
    }

    public static void startWithOptions(Context context, String url, String title, boolean showRefresh, boolean isShowUpdate, String docId) {
        Intent intent = new Intent(context, WebPdfActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showRefresh", showRefresh);
        intent.putExtra("isShowUpdate", isShowUpdate);
        intent.putExtra("docId", docId);
        context.startActivity(intent);
    }

    private static final int FILE_REQUEST_CODE = 10100;

    @Override
    public void onEvent(int type, Object obj) {
        // handleIntent rereads getIntent(), which onNewIntent keeps current through setIntent.
        if (type == 33) {
            hideLoading();
            handleIntent(getIntent());
        } else if (type == 36) {
            hideLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here, and request codes other than FILE_REQUEST_CODE are
        // ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == FILE_REQUEST_CODE) {
            Uri uri = data.getData();
            // The path is resolved 500 ms after the result arrives.
            x5WebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFileUriResolved(WebPdfActivity.this, uri);
                }
            }, 500);
        }
    }

    public static void onFileUriResolved(WebPdfActivity activity, Uri uri) {
        activity.loadFileFromUri(uri);
    }

    private void loadFileFromUri(Uri uri) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Path resolution runs inside the observable, so applySchedulers decides which
                // thread does it.
                String path = FileUtils.getPath(getBaseActivity(WebPdfActivity.this), uri);
                emitter.onNext(path);
                emitter.onComplete();
            }
        })
                .compose(HttpClient.applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filePath) throws Exception {
                        onFilePathResolved(WebPdfActivity.this, filePath);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String message = throwable.getMessage();
                        // This cursor message gets a toast saying the file is only online and must
                        // be downloaded first; any other error shows its raw message, and loading
                        // is hidden in both cases.
                        if (message != null && message.contains("Couldn't read row 0, col -1 from CursorWindow.")) {
                            ToastUtils.show("文件在网络上，如需使用，请先将其下载到手机上再使用");
                        } else {
                            ToastUtils.show(message);
                        }
                        hideLoading();
                    }
                });
        // Loading is shown as soon as the chain is subscribed; on success it stays up through the
        // upload.
        showLoading();
    }

    public static void onFilePathResolved(WebPdfActivity activity, String path) {
        activity.uploadFile(path);
    }

    // 上传文件逻辑
    private void uploadFile(String path) {
        // onStart changes the loading text to "上传中...", an error hides the loading dialog, and a
        // returned fileId goes straight to submitDocument.
        FileUploader.upload(new File(path), new ResponseObserver<String>() {
            @Override
            public void onSuccess(String fileId) {
                // 上传成功，开始上传文书
                saveDocumentFromActivity(WebPdfActivity.this, fileId, docId);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading("上传中...");
            }
        });
    }

    public static BaseActivity getBaseActivity(WebPdfActivity activity) {
        return activity.getActivity();
    }


    public static void saveDocumentFromActivity(WebPdfActivity activity, String fileId, String docId) {
        activity.submitDocument(fileId, docId);
    }

    private void submitDocument(final String fileId, final String docId) {
        // The two middle arguments are sent as empty strings.
        HttpClient.create(ApiService.class).submit(fileId, "", "", docId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JsonObject apiResponse) {
                        // Event 35 carries the new fileId, the docId, the current title as docName
                        // and isShowUpdate set to true.
                        Map<String, Object> map = new HashMap<>();
                        map.put("fileId", fileId);
                        map.put("docId", docId);
                        map.put("docName", title);
                        map.put("isShowUpdate", true);
                        EventBus.getInstance().post(35, map);
                        ToastUtils.show("上传成功");

                        showLoading("刷新中...");
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Pending loading is stopped before the activity finishes.
        x5WebView.stopLoading();
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means a later event 33 reloads with these extras, not the ones
        // from the first launch.
        setIntent(intent);
        Logger.log("------------web pdf activity，url ", intent.getStringExtra("url"));
        handleIntent(intent);
    }
}

/*
 * Wraps the SDK's WebView as an in-app browser: it applies its own settings, draws a thin progress
 * bar along the top, and installs its own page and chrome clients, which outside callers cannot
 * replace. Page events and some URLs go to an optional WebViewListener. Certain app URLs open
 * native screens or external apps, and exit URLs finish the hosting Activity. File uploads take a
 * round trip under request code 1002: the page's callback is stored, permissions are requested,
 * and the host must forward onRequestPermissionsResult and then onActivityResult to this view so
 * the chosen or captured file reaches the page.
 */
package jacky.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zenvatro.log.Logger;
import com.lib.util.PermissionHelper;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.main.ContainerActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.zenvatro.table.Unproguard;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.flutter.util.PathUtils;
import common.util.TimeUtils;
import common.util.ToastUtils;

import java.io.File;

public class X5WebView extends WebView {
    /**
     * When set, this fragment requests permissions, starts activities and receives results; when
     * null, the view's Context is used and must then be an Activity (a FragmentActivity for the
     * permission request).
     */
    private Fragment fragment;
    private static final int FILE_CHOOSER_REQUEST_CODE = 1002;
    /**
     * Set only by onShowFileChooser; the older openFileChooser path leaves whatever value an
     * earlier request stored.
     */
    private boolean allowMultiple;
    /**
     * Pending callback of the single-file chooser path; cleared after it has been answered once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback of the multi-URI chooser path; onActivityResult checks it before
     * uploadMessage, so it wins if both are set.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Output target handed to the camera intent; it is recreated for every chooser launch and read
     * back when the result carries no data.
     */
    private File cameraImageFile;
    private boolean progressBarVisibility = true;
    private boolean showSslErrorDialog = true;
    private ProgressBar progressBar;

    private static final String WEIXIN_PAY_PREFIX = "weixin://wap/pay?";

    //常用页面定义
    //进入我的申办首页
    private static final String CASE_LIST_URL = "pro://caselist";
    //当前页面进入申办所有列表
    private static final String ALL_CASE_URL = "pro://allcase";
    //下载公证处指引部分
    private static final String DOWNLOAD_GUID_PAGE = "downloadGuid.htm";

    /**
     * Optional receiver of page events; every call site checks for null, so running without a
     * listener just drops those events.
     */
    private WebViewListener listener;

    public interface WebViewListener {
        void onPageStarted2(WebView view, String url, Bitmap favicon);

        void onPageFinished2(WebView view, String url);

        void onReceivedTitle2(WebView view, String title);

        boolean shouldOverrideUrl(WebView view, String url);
    }

    public X5WebView(Context context) {
        super(context);
        init(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X5WebView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    // Clients are set once in init; clients from outside are ignored
    @Override
    public void setWebViewClient(WebViewClient client) {

    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {

    }

    /**
     * 配置WebSetting
     */
    private void configureSettings(WebSettings webSetting, Context context) {
        // NARROW_COLUMNS plus wide viewport and overview mode make pages fit the screen width
        // while zoom stays available.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAppCacheEnabled(false);
        // With app cache off and LOAD_NO_CACHE, every page is fetched from the network rather than
        // from a local copy.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Appends a marker to the default user agent so pages can tell they run inside this app.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + ";androidApp");
        // Mode 0 is Context.MODE_PRIVATE, so the database and geolocation folders are app-private
        // directories created on demand.
        webSetting.setDatabasePath(context.getDir("databases", 0).getPath());
        webSetting.setGeolocationEnabled(true);
        webSetting.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }

    private void init(Context context) {
        configureSettings(this.getSettings(), context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The height of 13 is in pixels, not dp, so the bar's visible thickness changes with
        // screen density.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 13, Gravity.TOP));
        Drawable drawable = ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.progressbar_background);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        // Calls super directly because this class's own setWebViewClient and setWebChromeClient
        // overrides do nothing.
        super.setWebViewClient(new PageClient());
        super.setWebChromeClient(new MyWebChromeClient());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int resultCode, Intent data) {
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multiple selections come as ClipData; one URI is copied per item, so picking
                // three files gives a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];

                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent also carries a data string, it replaces the ClipData array with
                // a single URI.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            if (results == null) {
                // If there is not data, then we may have taken a photo
                if (cameraImageFile.exists()) {
                    results = new Uri[]{Uri.fromFile(cameraImageFile)};
                }
            }
        }

        // The callback is answered even with null, so the page is not left waiting, then cleared
        // so a later result cannot answer it twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Drives the progress bar, forwards titles, and starts the permission step of the file-upload
     * flow.
     */
    public class MyWebChromeClient extends WebChromeClient implements Unproguard {
        private MyWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // When hidden through setProgressBarVisibility(false), progress updates are ignored
            // and the bar keeps its last state.
            if (!progressBarVisibility) return;
            // For example, 40 makes the bar visible and sets it to 40, while 100 hides it until
            // the next load reports less.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onReceivedTitle2(view, title);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams
                                                 fileChooserParams) {
            // Only stores the callback; the chooser itself opens later, in
            // onRequestPermissionsResult, after permissions are granted.
            uploadMessageAboveL = filePathCallback;
            allowMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
            openImageChooserActivity();
            // Returning true claims the request, so this view must later invoke the stored
            // callback.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        private void openImageChooserActivity() {
            // Both camera and storage access are requested, because the chooser offers a camera
            // capture alongside picking a file.
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (fragment != null) {
                PermissionHelper.request(fragment, FILE_CHOOSER_REQUEST_CODE, permissions);
            } else {
                // Without a fragment, the Context must be a FragmentActivity, and that activity
                // must forward the permission result to this view.
                PermissionHelper.request((FragmentActivity) getContext(), FILE_CHOOSER_REQUEST_CODE, permissions);
            }
        }
    }

    /**
     * Forwards page start and finish to the listener and decides which URLs the WebView loads
     * itself.
     */
    public class PageClient extends WebViewClient {
        private PageClient() {
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            if (listener != null) {
                listener.onPageFinished2(webView, s);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap favicon) {
            super.onPageStarted(webView, s, favicon);
            if (listener != null) {
                listener.onPageStarted2(webView, s, favicon);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // When showSslErrorDialog is true, the user picks: Continue calls proceed and Cancel
            // calls cancel on the handler.
            if (showSslErrorDialog) {
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(webView.getContext());
                dialogBuilder.setMessage("您使用的网站证书不可信，是否要继续？");
                dialogBuilder.setPositiveButton("继续", (di, i) -> sslErrorHandler.proceed());
                dialogBuilder.setNegativeButton("取消", (di, i) -> sslErrorHandler.cancel());
                dialogBuilder.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // While the view is detached from a window, every URL loads in the WebView without any
            // app-specific handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !X5WebView.this.isAttachedToWindow()) {
                return false;
            }

            //空地址或退出地址时关闭当前页面
            if (TextUtils.isEmpty(s) || s.endsWith("exit") || s.contains("exit.htm")) {
                requestFinish();
                return true;
            }

            return handleUrl(webView, s);
        }

        @Override
        public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
            // Resubmits form data each time without asking the user.
            resend.sendToTarget();
        }
    }

    /**
     * Has an effect only when the Context is an Activity; otherwise the request is ignored.
     */
    private void requestFinish() {
        final Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private boolean handleUrl(WebView view, String url) {
        Logger.log(url);
        // URLs with WEIXIN_PAY_PREFIX are passed to whichever app handles them as ACTION_VIEW.
        if (url.startsWith(WEIXIN_PAY_PREFIX)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            launchIntent(intent);
            return true;
        }

        if (CASE_LIST_URL.equals(url)) {
            ContainerActivity.startWithComponent(getContext(), "EVIDENCE_CASE");
            return true;
        }

        if (ALL_CASE_URL.equals(url)) {
            new WebActivity.Build("https://www.evidence.example/testify/showMyApply.htm", "我的申办")
                    .fixUrlTitle(true)
                    .addPart("isCase", "0")
                    .show(getContext());
            return true;
        }

        // Any URL containing downloadGuid.htm opens in an external viewer rather than this
        // WebView.
        if (url.contains(DOWNLOAD_GUID_PAGE)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK allows starting from a non-Activity Context; when a fragment is set, its
            // startActivity is used instead.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent(intent);
            return true;
        }

        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("pro://")) {
            //转交给外部处理
            if (listener != null) {
                // For http, https and pro URLs the listener's answer decides. Without a listener,
                // and for other schemes, the method returns false, so the WebView tries to load
                // the URL itself.
                return listener.shouldOverrideUrl(view, url);
            }
        }
        return false;
    }

    private void launchIntent(Intent intent) {
        try {
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.log(String.valueOf(e));
        }
    }

    public void setOnWebViewClientListener(WebViewListener onWebViewClientListener) {
        listener = onWebViewClientListener;
    }

    public void setProgressBarVisibility(boolean progressBarVisibility) {
        this.progressBarVisibility = progressBarVisibility;
    }

    public void setShowSslErrorDialog(boolean showSslErrorDialog) {
        this.showSslErrorDialog = showSslErrorDialog;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must be called by the host's onActivityResult so the upload result reaches the page; other
     * request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:
                if (uploadMessageAboveL != null) {
                    handleChooserResult(resultCode, data);
                } else if (uploadMessage != null) {
                    Uri result = null;
                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            result = data.getData();
                        }
                        // As on the multi-file path, a missing data URI falls back to the camera
                        // file, if one was written.
                        if (result == null) {
                            // If there is not data, then we may have taken a photo
                            if (cameraImageFile.exists()) {
                                result = Uri.fromFile(cameraImageFile);
                            }
                        }
                    }

                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;
        }
    }

    /**
     * Must be called by the host's onRequestPermissionsResult. When permissions are granted, it
     * builds and launches the chooser; when they are denied, it answers any pending callback with
     * null.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:
                if (PermissionHelper.isGranted(permissions, grantResults)) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);

                    Intent imageIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
                    // Deletes the previous capture target first, so at most one camera file from
                    // this view is left on disk.
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cameraImageFile.delete();
                    }
                    // The name is "web" followed by a timestamp down to the millisecond plus
                    // ".jpg", so launches within the same millisecond would share a name.
                    cameraImageFile = new File(PathUtils.getImageDir(), String.format("web%s.jpg", TimeUtils.formatNow("yyyyMMddHHmmssSSS")));
                    // Build the 'camera' Intent
                    Intent captureIntent = new Intent();
                    captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri providerUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String packageName = getContext().getPackageName();
                        // This authority must match a FileProvider declared by the app, or
                        // getUriForFile throws.
                        String authority = packageName + ".fileprovider";
                        providerUri = FileProvider.getUriForFile(getContext(), authority, cameraImageFile);
                    } else {
                        providerUri = Uri.fromFile(cameraImageFile);
                    }
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);

                    @SuppressLint("InlinedApi")
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

                    // Add the camera options.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

                    chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");

                    // The result comes back through onActivityResult with the same request code
                    // 1002.
                    if (fragment != null) {
                        fragment.startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                    } else {
                        ((Activity) getContext()).startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                    }
                } else {
                    ToastUtils.show("没有拍照或者读文件权限");
                    // Both callbacks are answered with null and cleared, so the page's file input
                    // is released and a later upload can start again.
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                }
                break;
        }
    }
}

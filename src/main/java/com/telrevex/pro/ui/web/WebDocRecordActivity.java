/*
 * Shows a document in an X5 web view through the bundled viewer.html asset, and switches between
 * the original file and a signed version that can be a PDF or an image. The user can pick a
 * replacement file. The picked Uri is resolved to a local path off the calling thread and checked
 * by extension. The file is then uploaded, and its returned id is saved through updateDocFiles and
 * broadcast on EventBus. Two fields hold the screen mode: showingSigned (0 original, 1 signed) and
 * signedType (0 PDF, 1 image). Click handling, applyIntent and the upload chain all read these
 * fields, and each later intent reaching onNewIntent is loaded into whichever view they select.
 */
package com.telrevex.pro.ui.web;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import common.util.log.LogUtil;

import helper.util.FileUtils;
import common.util.ToastUtils;
import helper.common.UriUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import jacky.widget.X5WebView;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

/**
 * The layout web_doc_record_activity must contain every bound id. Fields are public so that the
 * binding class in the same package can assign them.
 */
public class WebDocRecordActivity extends BaseActivity {

    /**
     * One request code serves the document, image and any-file pickers. onActivityResult does not
     * tell them apart by code; it uses showingSigned and signedType when the upload runs.
     */
    private static final int REQUEST_PICK_FILE = 10100;

    @BindView(R.id.web_view)
    public X5WebView x5WebView;

    @BindView(R.id.tv_original)
    public TextView tvOriginal;
    @BindView(R.id.tv_signed)
    public TextView tvSigned;

    @BindView(R.id.vg_bottonm)
    public ViewGroup vgBottom;

    @BindView(R.id.tv_update)
    public TextView tvUpdate;
    @BindView(R.id.tv_refresh)
    public TextView tvRefresh;

    @BindView(R.id.signed_type_view)
    public View signedTypeView;
    @BindView(R.id.tv_signed_type_pdf)
    public TextView tvSignedTypePdf;
    @BindView(R.id.tv_signed_type_pic)
    public TextView tvSignedTypePic;
    @BindView(R.id.img_signed_type_pic)
    public ImageView imgSignedTypePic;

    @BindView(R.id.file_reader_view)
    public View fileReaderView;

    /**
     * Local path of the original document. It is taken from the url extra only when an intent is
     * applied while showingSigned is 0.
     */
    public String originalPath;
    /**
     * Local path of the signed PDF. It is taken from the url extra only when an intent arrives
     * while the signed tab is in PDF sub-mode.
     */
    public String signedPath;
    public boolean isShowUpdate;
    public String docId;
    public String docName;

    /**
     * Server ids for the signed PDF, the signed image and the original file. Each is replaced only
     * after its own upload is saved, and all three are sent in every doc event.
     */
    public String zeroSignFileId;
    public String zeroSignImgId;
    public String fileId;

    /**
     * 0 means the original tab is shown and 1 the signed tab. It steers applyIntent, the update
     * picker and the whole upload chain.
     */
    public int showingSigned = 0;                    // 显示原始文件
    /**
     * Sub-mode of the signed tab: 0 is the PDF in the web view, 1 is the image in
     * imgSignedTypePic. It survives tab switches, so returning to the signed tab restores the last
     * choice.
     */
    public int signedType = 0;                        // 显示PDF

    /**
     * Packs each argument into an extra under a fixed key. applyIntent reads url, title,
     * isShowUpdate, docId, fileId and both sign ids back, and uses url for either the original or
     * the signed PDF depending on the current mode.
     */
    public static void startActivity(Context context, String originalPath, String zeroSignUrl, String title, boolean isShowRefresh, boolean isShowUpdate, String docId, boolean isSigned, String fileId, String zeroSignFileId, String zeroSignImgId) {
        Intent intent = new Intent(context, WebDocRecordActivity.class);
        intent.putExtra("url", originalPath);
        intent.putExtra("signedUrl", zeroSignUrl);
        intent.putExtra("title", title);
        intent.putExtra("showRefresh", isShowRefresh);
        intent.putExtra("isShowUpdate", isShowUpdate);
        intent.putExtra("isSigned", isSigned);
        intent.putExtra("docId", docId);
        intent.putExtra("fileId", fileId);
        intent.putExtra("zeroSignFileId", zeroSignFileId);
        intent.putExtra("zeroSignImgId", zeroSignImgId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_doc_record_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // File access from file URLs is enabled so the asset viewer can open the local path passed
        // in its file query. Universal access from file URLs stays off.
        WebSettings settings = x5WebView.getSettings();

        // 设置支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //支持js脚本
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // The title bar is set up before the listener that enables and disables its right view is
        // attached.
        initTitleBar();

        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {

            @Override
            public boolean shouldOverrideUrl(WebView webView, String s) {
                // Returning false leaves every navigation to the web view itself.
                return false;
            }

            @Override
            public void onPageStarted2(WebView webView, String s, Bitmap bitmap) {
                if (getTitleBar() != null) {
                    // The right view is disabled for the whole page load and re-enabled only after
                    // onPageFinished2 plus a delay.
                    getTitleBar().getRightView().setEnabled(false);
                }
            }

            @Override
            public void onReceivedTitle2(WebView webView, String s) {

            }

            @Override
            public void onPageFinished2(WebView webView, String s) {
                // Re-enabling waits 150 ms after the page finishes.
                webView.postDelayed(() -> {

                    enableRightView();

                }, 150);
            }

            private void enableRightView() {
                if (getTitleBar() != null) {
                    getTitleBar().getRightView().setEnabled(true);
                }
            }
        });

        // The first document is loaded only after the settings and the listener are in place.
        applyIntent(getIntent());
    }

    /**
     * A single dispatcher for the close image, both tabs, update, refresh and the PDF/image
     * toggle.
     */
    @OnClick({R.id.img, R.id.tv_original, R.id.tv_signed, R.id.tv_update, R.id.tv_refresh, R.id.tv_signed_type_pdf, R.id.tv_signed_type_pic})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.img:
                finish();
                break;
            // Original tab: restyles both tab buttons, hides the sub-mode bar and the image, and
            // shows the reader.
            case R.id.tv_original:
                tvOriginal.setTextColor(getResources().getColor(R.color.white));
                tvSigned.setTextColor(getResources().getColor(R.color.defaultColor));

                tvOriginal.setBackground(getResources().getDrawable(R.drawable.default_btn_bg_left));
                tvSigned.setBackground(getResources().getDrawable(R.drawable.radius_btn_bg_right));

                signedTypeView.setVisibility(View.GONE);
                imgSignedTypePic.setVisibility(View.GONE);
                fileReaderView.setVisibility(View.VISIBLE);

                showingSigned = 0;

                // A null path becomes an empty one so the File constructor does not throw. The
                // missing-file toast then returns before loading, and the web view keeps its
                // previous page.
                File file = new File(originalPath == null ? "" : originalPath);
                if(!file.exists()) {
                    ToastUtils.show("文件不存在");
                    return ;
                }

                LogUtil.debug("web x5WebView.loadUrl url====================================  ", originalPath);
                // The path is URI-encoded into the viewer's file query. For example, /sdcard/a
                // b.pdf becomes file=%2Fsdcard%2Fa%20b.pdf.
                x5WebView.loadUrl("file:///android_asset/viewer.html?file=" + Uri.encode(originalPath));
                break;
            case R.id.tv_signed:
                tvOriginal.setBackground(getResources().getDrawable(R.drawable.radius_btn_bg_left));
                tvSigned.setBackground(getResources().getDrawable(R.drawable.default_btn_bg_right));

                tvOriginal.setTextColor(getResources().getColor(R.color.defaultColor));
                tvSigned.setTextColor(getResources().getColor(R.color.white));

                signedTypeView.setVisibility(View.VISIBLE);

                // Blanks the web view first, so the original stays hidden even when
                // switchSignedType loads nothing.
                x5WebView.loadData("", "", "");

                showingSigned = 1;
                // Restores the signed sub-mode that was last chosen rather than resetting it to
                // PDF.
                switchSignedType(signedType);
                break;
            case R.id.tv_update:
                // The document picker serves the original tab and the signed PDF; only the signed
                // image sub-mode opens the image picker.
                if(showingSigned == 0 || signedType == 0) {
                    Intent intent = new Intent();
                    String[] mimetypes = {

                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/pdf",
                            "application/vnd.ms-powerpoint",
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                            "application/vnd.ms-excel",
                                    "application/x-excel",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",


                    };
                    intent.setType("application/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_PICK_FILE);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_FILE);
                }

                break;
            case R.id.tv_signed_type_pdf:
                // Stores the sub-mode before switching, so later picks and uploads follow it.
                signedType = 0;
                switchSignedType(0);

                break;
            case R.id.tv_signed_type_pic:
                signedType = 1;
                switchSignedType(1);

                break;
            case R.id.tv_refresh:
                // Shows the spinner and posts event 37. Nothing here hides the spinner; in the
                // shown code, onNewIntent hides it after 1 s.
                showLoading("刷新中...");
                postDocEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_PICK_FILE);
    }

    @Override
    public void onEvent(int eventBusCode, Object object) {
    }

    /**
     * Copies the extras into fields, then loads the url extra into the view chosen by the current
     * tab and sub-mode. A null intent is ignored.
     */
    public void applyIntent(Intent intent) {
        if(intent == null) return ;
        docName = intent.getStringExtra("title");
        fileId = intent.getStringExtra("fileId");

        zeroSignFileId = intent.getStringExtra("zeroSignFileId");
        zeroSignImgId = intent.getStringExtra("zeroSignImgId");

        isShowUpdate = intent.getBooleanExtra("isShowUpdate", false);
        intent.getBooleanExtra("isSigned", false);
        tvUpdate.setVisibility(isShowUpdate  ? View.VISIBLE : View.GONE);

        docId = intent.getStringExtra("docId");

        // The mode fields persist across intents. A new intent that arrives while the signed PDF
        // is shown sets signedPath and leaves originalPath alone.
        if(showingSigned == 0) {
            originalPath = intent.getStringExtra("url");

            // A null or blank path skips the load and keeps the page that was already shown.
            if (originalPath != null && originalPath.trim().length() > 0) {
                x5WebView.loadUrl("file:///android_asset/viewer.html?file=" + Uri.encode(originalPath));
            }
        } else {
            if(signedType == 0) {
                signedPath = intent.getStringExtra("url");

                showSignedPdf();
            } else {
                // In image sub-mode the url extra is ignored; the image is fetched by
                // zeroSignImgId.
                showSignedImage();
            }
        }

        if (isShowUpdate) {
            tvUpdate.setVisibility(View.VISIBLE);
        } else {
            tvUpdate.setVisibility(View.GONE);
        }
    }

    private void showSignedImage() {
        // With no id the image view is cleared; otherwise FileUtils.loadImage fetches the image by
        // id.
        if(TextUtils.isEmpty(zeroSignImgId)) {
            imgSignedTypePic.setImageBitmap(null);
        } else {
            FileUtils.loadImage(getActivity(), imgSignedTypePic, zeroSignImgId);
        }
    }

    /**
     * Shows a blank page unless a local signedPath and a server zeroSignFileId both exist and the
     * file is on disk. Only the last case opens the viewer.
     */
    private void showSignedPdf() {
        if(TextUtils.isEmpty(signedPath)) {
            x5WebView.loadData("", "", "");
        } else {
            if(TextUtils.isEmpty(zeroSignFileId)) {
                x5WebView.loadData("", "", "");
            } else {
                File file = new File(signedPath);
                if(!file.exists()) {
                    ToastUtils.show("文件不存在");
                    x5WebView.loadData("", "", "");
                } else {
                    LogUtil.debug("web x5WebView.loadUrl ", "signedUrl==================================== " + signedPath);
                    x5WebView.loadUrl("file:///android_asset/viewer.html?file=" + Uri.encode(signedPath));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_FILE) {
            Uri uri = data.getData();
            // The upload starts 500 ms later on the web view's handler. showingSigned and
            // signedType are read when the task runs and then passed as arguments, which fixes
            // them for the rest of the chain.
            x5WebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPickedUri(uri, showingSigned, signedType);
                }
            }, 500);
        }
    }

    /**
     * Resolves the Uri with UriUtils.getPath inside Observable.create, on the threads set by
     * HttpClient.applySchedulers. It then filters the path by mode before handing it to
     * uploadFile.
     */
    private void uploadPickedUri(Uri uri, int showingSigned, int signedType) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(UriUtils.getPath(getActivity(), uri));
                emitter.onComplete();
            }
        }).compose(HttpClient.applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filePath) throws Exception {
                        // In document modes, audio and video suffixes are refused: clip.mp4 shows
                        // the unsupported-video toast, while report.pdf goes on to upload.
                        if (showingSigned == 0 || signedType == 0) {
                            if(!TextUtils.isEmpty(filePath) && (filePath.endsWith(".mp3") || filePath.endsWith(".mp4") || filePath.endsWith(".rmvb") || filePath.endsWith(".rm") || filePath.endsWith(".mov"))) {
                                ToastUtils.show("不支持视频格式");

                                hideLoading();
                                return;
                            }
                        } else {
                            // 只允许图片覆盖
                            if(!TextUtils.isEmpty(filePath) && !filePath.endsWith(".jpg") && !filePath.endsWith(".png") && !filePath.endsWith(".bmp") && !filePath.endsWith(".jpeg") && !filePath.endsWith(".webp")) {
                                // Image sub-mode accepts only .jpg, .png, .bmp, .jpeg or .webp.
                                // For example, scan.pdf is refused with the choose-image toast.
                                ToastUtils.show("请选择图片格式");

                                hideLoading();
                                return;
                            }
                        }

                        uploadFile(filePath, showingSigned, signedType);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A CursorWindow read failure while resolving the Uri is reported as a
                        // file that lives online and must be downloaded first. Any other error
                        // shows its own message.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("Couldn't read row 0, col -1 from CursorWindow.")) {
                            ToastUtils.show("文件在网络上，如需使用，请先将其下载到手机上再使用");
                        } else {
                            ToastUtils.show(throwable.getMessage());
                        }

                        hideLoading();
                    }
                });
        // The spinner is shown right after subscribing. Every rejection and error branch above
        // calls hideLoading to end it.
        showLoading("上传中...");
    }

    /**
     * Uploads the file, then passes the returned id to saveUploadResult in one of its three id
     * slots, chosen by mode, with the other two as empty strings.
     */
    private void uploadFile(String filePath, int showingSigned, int signedType) {
        FileUtils.upload(new File(filePath), new ResponseObserver<String>() {
            @Override
            public void onStart() {
                showLoading("上传中...");
            }

            @Override
            public void onSuccess(String uploadedFileId) {
                // For example, the signed tab in image sub-mode with returned id abc calls
                // saveUploadResult("", "", "abc", docId, 1, 1).
                if(showingSigned == 0) {
                    saveUploadResult(uploadedFileId, "", "", docId, showingSigned, signedType);
                } else {
                    if(signedType == 0) {
                        saveUploadResult("", uploadedFileId, "", docId, showingSigned, signedType);
                    } else {
                        saveUploadResult("", "", uploadedFileId, docId, showingSigned, signedType);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                hideLoading();
            }
        });
    }

    /**
     * Stores the ids on the server through updateDocFiles. On success it copies the new id into
     * the matching field. The signed image is then refreshed in place, while the other modes post
     * event 35 with every id.
     */
    private void saveUploadResult(String fileId, String zeroSignFileId, String zeroSignImgId, String docId, int showingSigned, int signedType) {
        HttpClient.create(ApiService.class).updateDocFiles(fileId, zeroSignFileId, zeroSignImgId, docId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        HashMap<String, Object> paramsMap = new HashMap<>();

                        if(showingSigned == 0) {
                            // Only the slot that was uploaded is copied; the other two fields keep
                            // their earlier values.
                            WebDocRecordActivity.this.fileId = fileId;
                        } else {
                            if(signedType == 0) {
                                WebDocRecordActivity.this.zeroSignFileId = zeroSignFileId;
                            } else {
                                WebDocRecordActivity.this.zeroSignImgId = zeroSignImgId;

                                // Image branch: posts event 37, shows the new image by id at once,
                                // hides the spinner after 1 s, and returns before event 35.
                                postDocEvent();

                                showSignedImage();

                                imgSignedTypePic.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                }, 1000);

                                return;
                            }
                        }

                        // Event 35 carries the full set of current ids, not only the one just
                        // uploaded.
                        paramsMap.put("fileId", WebDocRecordActivity.this.fileId);
                        paramsMap.put("zeroSignFileId", WebDocRecordActivity.this.zeroSignFileId);
                        paramsMap.put("zeroSignImgId", WebDocRecordActivity.this.zeroSignImgId);
                        paramsMap.put("docId", docId);
                        paramsMap.put("docName", docName);
                        paramsMap.put("isShowUpdate", isShowUpdate);
                        paramsMap.put("isSigned", showingSigned == 0 ? false : true);
                        EventBus.getInstance().post(35, paramsMap);

                        ToastUtils.show("上传成功");

                        // The spinner is left on here; in the shown code, onNewIntent's delayed
                        // call hides it.
                        showLoading("刷新中...");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        hideLoading();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Restyles the PDF/image toggle and shows either the reader or the image view. In PDF mode
     * with a server id but no local path, it shows loading and posts event 37 instead of
     * displaying anything.
     */
    private void switchSignedType(int signedType) {
        if(signedType == 0) {
            tvSignedTypePdf.setTextColor(getResources().getColor(R.color.white));
            tvSignedTypePic.setTextColor(getResources().getColor(R.color.defaultColor));

            tvSignedTypePdf.setBackground(getResources().getDrawable(R.drawable.default_btn_bg_left));
            tvSignedTypePic.setBackground(getResources().getDrawable(R.drawable.radius_btn_bg_right));

            imgSignedTypePic.setVisibility(View.GONE);
            fileReaderView.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(zeroSignFileId) && TextUtils.isEmpty(signedPath)) {
                showLoading("加载中...");

                postDocEvent();
            } else {
                showSignedPdf();
            }
        } else {
            tvSignedTypePdf.setBackground(getResources().getDrawable(R.drawable.radius_btn_bg_left));
            tvSignedTypePic.setBackground(getResources().getDrawable(R.drawable.default_btn_bg_right));

            tvSignedTypePdf.setTextColor(getResources().getColor(R.color.defaultColor));
            tvSignedTypePic.setTextColor(getResources().getColor(R.color.white));

            imgSignedTypePic.setVisibility(View.VISIBLE);
            fileReaderView.setVisibility(View.GONE);

            showSignedImage();
        }
    }

    /**
     * Posts event 37 with the current ids and document info. The two branches differ only in
     * isSigned, which is true while the signed tab is shown.
     */
    private void postDocEvent() {
        HashMap<String, Object> paramsMap = new HashMap<>();

        if(showingSigned == 0) {
            paramsMap.put("fileId", fileId);
            paramsMap.put("zeroSignFileId", zeroSignFileId);
            paramsMap.put("zeroSignImgId", zeroSignImgId);
            paramsMap.put("isSigned", false);
        } else {
            paramsMap.put("fileId", fileId);
            paramsMap.put("zeroSignFileId", zeroSignFileId);
            paramsMap.put("zeroSignImgId", zeroSignImgId);
            paramsMap.put("isSigned", true);
        }

        paramsMap.put("docId", docId);
        paramsMap.put("docName", docName);
        paramsMap.put("isShowUpdate", isShowUpdate);
        EventBus.getInstance().post(37, paramsMap);
    }

    @Override
    public void onBackPressed() {
        // Stops any page load still in progress before the screen closes.
        x5WebView.stopLoading();

        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.debug("====================================web pdf activity，url ", intent.getStringExtra("url"));
        // Re-applies the extras under the current mode. Then, after 1 s, it hides any spinner left
        // by refresh, upload or switchSignedType.
        applyIntent(intent);

        tvRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
    }
}

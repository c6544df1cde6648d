/*
 * Runs a camera QR scanner and turns each decoded text into an action that the server chooses. The
 * ScanView reports scan start and scan results through a listener. A camera error or an empty read
 * shows a dialog. Decoded text goes to parseQrCode, which sends it to checkQrCode and branches on
 * the returned parameterCode to open a PC login page, claim a notary code, open a sign-in or
 * fixed-asset page, or show the text as a web page. Most successful branches finish the activity,
 * while a failed request only restarts the camera preview so the user can scan again.
 */
package com.telrevex.pro.ui;

import com.google.gson.JsonObject;
import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.web.WebActivity;
import com.telrevex.zxing.ViewfinderView;

import core.app.dialog.DialogBuilder;
import core.app.router.PageRouter;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.lib.util.PermissionHelper;
import com.zenvatro.log.Logger;

import app.lib.util.CryptoUtils;
import common.util.ToastUtils;

import jacky.widget.ScanView;

import java.util.HashMap;
import java.util.Map;

public class OnlyScanActivity extends BaseActivity {

    /**
     * Assigned directly by OnlyScanActivity_ViewBinding from the layout, which is why the field is
     * public; unbind sets it back to null.
     */
    @BindView(R.id.scanView)
    public ScanView scanView;
    @BindView(R.id.viewFinderView)
    public ViewfinderView viewfinderView;

    @Override
    public int getLayoutId() {
        return R.layout.only_scan_activity;
    }

    /**
     * Passed to PermissionHelper.request and matched again in onRequestPermissionsResult; results
     * with any other request code are ignored there.
     */
    private static final int CAMERA_REQUEST_CODE = 1;

    /**
     * The binding attaches this to the back view through a debouncing listener, so several quick
     * taps trigger only one back action.
     */
    @OnClick(R.id.back)
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * 隐藏标题
     */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    /**
     * 初始化扫码
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // 打开相机权限
        PermissionHelper.request(this, CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
        // 扫码相关
        scanView.setViewfinderView(viewfinderView);
        // The scanner's orientation comes from App, so the camera frame follows the app's current
        // layout.
        scanView.setLandscape(App.isLandscape());
        // Everything after setup is driven by these callbacks: onScanStart redraws the viewfinder
        // overlay, and onScanResult either reports a failure or hands the text to parseQrCode.
        scanView.setScanListener(new ScanView.ScanListener() {
            @Override
            public void onScanStart() {
                viewfinderView.drawViewfinder();
            }

            @Override
            public void onScanResult(boolean cameraError, String s) {
                // An empty decode is treated as a failure. With cameraError=false and s="", the
                // retry message appears and the activity stays open. With cameraError=true, the
                // restart-device message appears and closeOnError is attached, so dismissing the
                // dialog finishes the activity.
                if (cameraError || TextUtils.isEmpty(s)) {

                    // 处理扫码失败的情况
                    DialogBuilder builder = new DialogBuilder()
                            .setMessage(cameraError ? "抱歉，相机出现问题，您可能需要重启设备" :
                                    "无法识别,请重试!")
                            .setNegativeButton(null, null)
                            .setOnDismissListener(cameraError ? dialog -> closeOnError(dialog) : null);
                    builder.show(OnlyScanActivity.this.getActivity());
                } else {
                    // 处理扫码结果
                    parseQrCode(s);
                }
            }

            // The dialog argument is not used; dismissing the camera-error dialog simply closes
            // the scanner.
            private void closeOnError(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * 解析扫码结果
     */
    private void parseQrCode(String uri) {
        Logger.debug("qr code : ", uri);
        // The scanned text is sent unchanged. The server decides what kind of code it is and
        // returns that as parameterCode in the response data.
        HttpClient.create(ApiService.class)
                .checkQrCode(uri)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        String parameterCode = ResponseObserver.getString(data, "parameterCode");
                        switch (parameterCode) {
                            case "appLogin": // PC登录确认
                                // The login id is the text after the last '/'. For example,
                                // "h/x/ab12" gives "ab12"; text with no '/' gives lastIndexOf -1,
                                // so the whole string becomes the id.
                                int end = uri.lastIndexOf('/');
                                String pcLoginId = uri.substring(end + 1);
                                Map<String, Object> params = new HashMap<>();
                                params.put("id", pcLoginId);
                                // The ticket comes from the check response, and the display name
                                // comes from the currently logged-in user.
                                params.put("ticket", ResponseObserver.getString(data, "ticket"));
                                params.put("name", App.getCurrentUser().getPersonName());
                                PageRouter.open(OnlyScanActivity.this.getActivity(), "pclogin", params);
                                finish();
                                break;
                            case "NOTARY_CODE": // 认领公证编号
                                // Makes a second request; the activity stays open until that
                                // request succeeds.
                                acceptNotaryCode(uri);
                                break;
                            case "ELECTRONIC_SEAL": // 电子印章
                                finish();
                                break;
                            case "VERIFICATION_CERTIFICATE": // 证书验证
                                // Opens the scanned text in WebActivity with an empty title.
                                new WebActivity.Build(uri, "").show(OnlyScanActivity.this.getActivity());
                                finish();
                            case "OA_SIGN_IN": // 签到
                                // Only text ending in ",sign" is handled. Splitting on the marker
                                // leaves the encrypted part in element 0; for example, "XYZ,sign"
                                // gives ["XYZ"]. Any other text leaves the activity open with
                                // nothing opened.
                                if (!TextUtils.isEmpty(uri) && uri.endsWith(",sign")) {
                                  String[] signUri = uri.split(",sign");
                                  String decryptData = null;
                                  // Decryption exceptions are caught and printed, so a bad payload
                                  // does not throw out of the response callback.
                                  try {
                                    decryptData = CryptoUtils.decrypt(signUri[0]);
                                  } catch (Exception e) {
                                    e.printStackTrace();
                                  }
                                  Logger.debug("OA_SIGN_IN  decryptData : ",decryptData);
                                  // The target URL is the decrypted text followed by "userId=" and
                                  // the current user's id. It reaches the "signapp" route under
                                  // the key "url".
                                  String url = decryptData+"userId="+App.getCurrentUser().id;
                                  Map<String, Object> signParams = new HashMap<>();
                                  signParams.put("url", url);
                                  PageRouter.open(OnlyScanActivity.this.getActivity(), "signapp", signParams);
                                  finish();
                                }
                                break;
                            case "OA_GDZC_DETAIL"://固定资产详情页
                                // Follows the same steps as sign-in, but uses the ",gdzc" marker,
                                // appends "&userId=", and opens the "fixedAssetsDetailPage" route.
                                if (!TextUtils.isEmpty(uri) && uri.endsWith(",gdzc")) {
                                  String[] signUri = uri.split(",gdzc");
                                  String decryptData = null;
                                  try {
                                    decryptData = CryptoUtils.decrypt(signUri[0]);
                                  } catch (Exception e) {
                                    e.printStackTrace();
                                  }
                                  Logger.debug("FixedAssetsDetailPage  decryptData : ",decryptData);
                                  String url = decryptData+"&userId="+App.getCurrentUser().id;
                                  Map<String, Object> signParams = new HashMap<>();
                                  signParams.put("url", url);
                                  PageRouter.open(OnlyScanActivity.this.getActivity(), "fixedAssetsDetailPage", signParams);
                                  finish();
                                }
                              break;
                            default:
                                // 其他情况直接打开网页
                                new WebActivity.Build(uri, "").show(OnlyScanActivity.this.getActivity());
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onFailure() {
                        // No message is shown; the preview is restarted so the next code can be
                        // read.
                        stopScan();
                    }
                });
    }

    /**
     * 停止扫码
     */
    private void stopScan() {
        // Despite the method name, this restarts the camera preview, which puts the scanner back
        // into scanning.
        scanView.restartPreview();
    }

    private void acceptNotaryCode(String uri) {
        // The loading indicator shown here is hidden on every exit: null data, a successful match,
        // and a failure.
        showLoading();
        HttpClient.create(ApiService.class)
                .matchNotaryCode(uri)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onResult(int state, String message, JsonObject data) {
                        // The base ResponseObserver handling runs first. Then state -1 shows an
                        // unrecognised-code toast, state 0 shows nothing, and any other state
                        // shows the server's message.
                        super.onResult(state, message, data);
                        switch (state) {
                            case -1:
                                ToastUtils.show("未能识别到正确编码，请重试");
                                break;
                            case 0:
                                break;
                            default:
                                ToastUtils.show(message);
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject data) {
                        // With no data, a toast is shown and the scanner stays open; the preview
                        // is not restarted on this path.
                        if (data == null) {
                            ToastUtils.show("没有数据");
                            hideLoading();
                            return;
                        }
                        // The returned id is passed as notaryFileId to the "acceptdetail" route.
                        // Loading is hidden before the activity finishes.
                        String id = ResponseObserver.getString(data, "id");
                        Map<String, Object> params = new HashMap<>();
                        params.put("notaryFileId", id);
                        PageRouter.open(getActivity(), "acceptdetail", params);
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        // Clears the loading state and restarts the preview so the user can scan
                        // again.
                        hideLoading();
                        stopScan();
                    }
                });
    }

    /**
     * 摄像机权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // When permission is denied, only a long toast is shown and the method returns.
                // The scanView is not made visible, and the activity stays open.
                if (!PermissionHelper.isGranted(permissions, grantResults)) {
                    ToastUtils.showLong("没有相机权限，不能进行下一步操作。请在权限管理界面开启！");
                    return;
                }
                scanView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner's camera handling follows the activity lifecycle: resume here, pause in
        // onPause, and teardown in onDestroy.
        scanView.onResume(this.getActivity());
    }

    @Override
    public void onDestroy() {
        // The null checks cover fields that the binding's unbind may already have cleared.
        if (null != viewfinderView) {
            viewfinderView.release();
        }
        if (null != scanView) {
            scanView.onUserActivity();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.onPause();
    }


}

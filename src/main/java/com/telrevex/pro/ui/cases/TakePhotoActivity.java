/*
 * Camera screen that captures evidence photos for a case, uploads each one with location and case
 * data, and records it as an EvidBean. initView reads the case ids from the launching intent,
 * picks the camera implementation and starts the location helper. Taps on the shutter button or a
 * double tap go through takePicture, while hardware keys drive the camera directly. Each image
 * comes back through the ImageListener, which corrects its orientation and hands the bytes to a
 * new PhotoSaver, whose Rx chain writes the JPEG, uploads it and stores the record. The processing
 * flag blocks new shots until 500 ms after an image arrives, and photoChanged decides whether the
 * screen returns RESULT_OK.
 */
package com.telrevex.pro.ui.cases;

import com.telrevex.http.ResponseBody;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.app.common.EventBus;
import common.core.module.LocationHelper;
import app.core.ui.base.VerifyHelper;
import core.app.ui.base.BaseActivity;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;
import com.google.gson.JsonObject;
import com.lib.log.AppLog;
import app.lib.util.CryptoUtils;
import com.toolkit.utils.TimeFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kit.util.FileHelper;
import kit.util.PrefUtils;
import common.util.ToastUtils;
import kit.widget.camera.CameraController;
import kit.widget.camera.ImageListener;

import jacky.utils.BitmapConvert;
import jacky.widget.camera.CameraFragment;
import jacky.widget.camera.CameraPreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TakePhotoActivity extends BaseActivity {
    private static final int REQUEST_PREVIEW = 1;
    private static final int REQUEST_CAMERA_SETTINGS = 2;
    /**
     * Supplies the latitude, longitude, address and map type for each upload. It is created in
     * initView and destroyed in onDestroy.
     */
    private LocationHelper photoPresenter;
    @BindView(R.id.iv_carema_light)
    public ImageView mCameraLight;
    @BindView(R.id.iv_show_picture)
    public ImageView mIvShowThumb;
    @BindView(R.id.spinner)
    public Spinner mSpinnerMode;
    public CameraController camera;
    private String caseId;
    private String caseName;
    private String mainUserId;
    private String sonUserId;
    private String groupId;
    private String groupName;
    private String orgId;
    private String caseFlowId;
    private String orgName;
    /**
     * Volatile because it is reset from the Rx timer callback, which runs off the thread that sets
     * it.
     */
    private volatile boolean processing;
    /**
     * Set from PhotoSaver callbacks and from onActivityResult, and read on back press to choose
     * the result code.
     */
    private volatile boolean photoChanged;
    /**
     * Starts at 0, so the first hardware-key shot always passes the 500 ms spacing check.
     */
    private long lastCaptureTime;

    /**
     * These static accessors give the PhotoSaver callbacks the activity's fields. getPresenter can
     * return null before initView has run.
     */
    public static String getCaseId(TakePhotoActivity app) {
        return app.caseId;
    }

    public static String getCaseName(TakePhotoActivity app) {
        return app.caseName;
    }

    public static String getOrgId(TakePhotoActivity app) {
        return app.orgId;
    }

    public static String getOrgName(TakePhotoActivity app) {
        return app.orgName;
    }

    public static String getGroupName(TakePhotoActivity app) {
        return app.groupName;
    }

    /**
     * These four context getters each return the same activity, just under different names.
     */
    public static BaseActivity getErrorContext(TakePhotoActivity app) {
        return app.getActivity();
    }

    public static BaseActivity getGlideContext(TakePhotoActivity app) {
        return app.getActivity();
    }

    public static BaseActivity getThumbContext(TakePhotoActivity app) {
        return app.getActivity();
    }

    public static BaseActivity getCameraContext(TakePhotoActivity app) {
        return app.getActivity();
    }

    public static String getCaseFlowId(TakePhotoActivity app) {
        return app.caseFlowId;
    }

    public static String getGroupId(TakePhotoActivity app) {
        return app.groupId;
    }

    public static LocationHelper getPresenter(TakePhotoActivity app) {
        return app.photoPresenter;
    }

    public static String getSonUserId(TakePhotoActivity app) {
        return app.sonUserId;
    }

    public static String getMainUserId(TakePhotoActivity app) {
        return app.mainUserId;
    }

    /**
     * Returns the value that was passed in, not the old one.
     */
    public static boolean setProcessing(TakePhotoActivity app, boolean processing) {
        app.processing = processing;
        return processing;
    }

    public static boolean setPhotoChanged(TakePhotoActivity app, boolean changed) {
        app.photoChanged = changed;
        return changed;
    }

    public static void refreshPage(TakePhotoActivity act) {
        act.refreshScreen();
    }

    /**
     * The layout can hold either a CameraPreviewView or a CameraFragment under camera_view. Both
     * serve as a CameraController, and the fragment is looked up only when the view is not a
     * preview view.
     */
    private CameraController findCameraView() {
        CameraController cameraFragment;
        View cameraView = findViewById(R.id.camera_view);
        if (cameraView instanceof CameraPreviewView) {
            cameraFragment = ((CameraPreviewView) cameraView);
        } else {
            cameraFragment = ((CameraFragment) getFragmentManager().findFragmentById(R.id.camera_view));
        }
        return cameraFragment;
    }

    private void takePicture() {
        // Drops the tap while a picture is still being handled. The flag is cleared 500 ms after
        // onImage runs, not when the upload finishes.
        if (processing) {
            ToastUtils.show("图片还在处理中，请稍候...");
            return;
        }
        processing = true;
        camera.takePicture();
    }


    @Override
    public int getLayoutId() {
        return R.layout.take_photo_activity;
    }

    @Override
    public void initView(Bundle bundle) {
        // Must come first, because the rate, the listener and the camera-count check below all use
        // camera.
        camera = findCameraView();
        AppLog.debug("current use camera :", camera.getClass());
        // Both settings come from the "file_common" preferences, and each defaults to 1 when it
        // was never stored.
        camera.setCameraRate(PrefUtils.getInt("file_common", "takePhotoRate", 1));
        mSpinnerMode.setSelection(PrefUtils.getInt("file_common", "takePhotoRotate", 1));
        mSpinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Saves the chosen orientation mode so it is restored on the next launch.
                PrefUtils.putInt("file_common", "takePhotoRotate", position);
                refreshPage(TakePhotoActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        camera.setImageListener(new ImageListener() {

            @Override
            public void onImage(final byte[] data, int oritation) {
                // Spinner position 1 allows only 0 or 180, and anything but 180 becomes 0.
                // Position 2 allows only 90 or 270, and anything but 270 becomes 90. Other
                // positions keep the camera's value, so with position 2 a reported 0 is saved as
                // 90.
                int position = mSpinnerMode.getSelectedItemPosition();
                AppLog.debug("orientations", position, oritation);
                switch (position) {
                    case 1:
                        oritation = oritation == 180 ? 180 : 0;
                        break;
                    case 2:
                        oritation = oritation == 270 ? 270 : 90;
                        break;
                }
                // 延迟，避免连续拍照
                new PhotoSaver().savePhoto(data, oritation);
                // Clears processing 500 ms after each image, whether or not the save has finished.
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribe(tick -> resetProcessing(tick));
            }

            private void resetProcessing(Long aLong) throws Exception {
                setProcessing(TakePhotoActivity.this, false);
            }

        });
        // Hides the parent container of the switch button, not just the icon, when there is at
        // most one camera.
        if (camera.getNumberOfCameras() <= 1) {
            ((View) findViewById(R.id.iv_carema_switch).getParent())
                    .setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        caseId = intent.getStringExtra("index"); // case Id
        caseName = intent.getStringExtra("title"); // case name
        mainUserId = intent.getStringExtra("mainId");
        sonUserId = intent.getStringExtra("sonId");
        groupId = intent.getStringExtra("type");
        groupName = intent.getStringExtra("text");// 分组名字
        orgId = intent.getStringExtra("orgId");// 隶属公证处Id
        orgName = intent.getStringExtra("orgName");// 隶属机构名字
        caseFlowId = intent.getStringExtra("back");
        // Started before the double-tap handler is set, so a location lookup is already running
        // when the first shot can be taken.
        photoPresenter  = new LocationHelper();
        photoPresenter.start(this);

        camera.setDoubleClick(() -> takePicture());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs before the result-code check, so the location helper sees its own requests even
        // when they are cancelled.
        photoPresenter.onActivityResult(this, requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_PREVIEW:
                if (data != null) {
                    String image = data.getStringExtra("text");
                    // Any OK result from the preview counts as a change. An empty "text" extra
                    // shows the placeholder, and any other value is loaded as the new thumbnail.
                    photoChanged = true;
                    if (TextUtils.isEmpty(image))
                        mIvShowThumb.setImageResource(R.mipmap.take_picture_no);
                    else
                        Glide.with(this).load(image)
                                .into(mIvShowThumb);
                }
                break;
            case REQUEST_CAMERA_SETTINGS:
                // 拍照设置改变
                camera.setCameraRate(PrefUtils.getInt("file_common", "takePhotoRate", 1));
                break;
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        AppLog.info("http take photo backPressed is change", photoChanged);
        // Returns RESULT_OK only if a photo was saved or the preview changed something, so the
        // caller knows whether to refresh.
        if (photoChanged)
            setResult(RESULT_OK);
        finish();
    }

    @OnClick({R.id.back, R.id.btn_take_picture, R.id.iv_carema_light,
            R.id.iv_show_picture, R.id.iv_carema_switch,
            R.id.camera_settings})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_carema_light:
                mCameraLight.setImageResource(camera.toggleFlash() ? R.mipmap.take_picture_light_on
                        : R.mipmap.take_picture_camera_light_off);
                break;
            case R.id.iv_carema_switch:
                camera.switchCamera();
                break;
            case R.id.btn_take_picture:
                takePicture();
                break;
            case R.id.iv_show_picture:
                // Reuses this activity's own intent, so every case extra is passed on to the
                // preview, and "orgName" is replaced there by a one-item list.
                ArrayList<String> list = new ArrayList<>();
                list.add(orgName);
                Intent intent = getIntent();
                intent.putExtra("orgName", list);
                intent.setClass(TakePhotoActivity.this, TakePhotoPreviewActivity.class);
                startActivityForResult(intent, REQUEST_PREVIEW);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.camera_settings:
                // Sends the camera's picture sizes to the settings screen. Its OK result makes
                // onActivityResult reload the capture rate.
                PhotoSettingsActivity.start(TakePhotoActivity.this,
                        camera.getPictureSizes(1, 2, 3),
                        REQUEST_CAMERA_SETTINGS);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is still null if the activity is destroyed before initView runs.
        if (photoPresenter != null) {
            photoPresenter.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Codes 202 and 203 are compared after mapping through VerifyHelper.mapKeyCode, not as
        // raw key codes.
        keyCode = VerifyHelper.mapKeyCode(keyCode);
        // Key 202 asks the camera for its long-press shutter action, and the event is consumed.
        if (keyCode == 202) {
            camera.longPressShutter();
            return true;
        }
        // Key 203 takes a picture directly, at most once every 500 ms based on lastCaptureTime.
        // This path neither checks nor sets processing.
        if (keyCode == 203) {
            long timeMillis = System.currentTimeMillis();
            if (timeMillis - lastCaptureTime > 500) {
                lastCaptureTime = timeMillis;
                camera.takePicture();
            }
            return true;
        }
        // Back is consumed only when the camera says it handled the press. Otherwise the mapped
        // keyCode goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && camera.handleBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScreen();
    }

    /**
     * One instance is made per captured image. It carries that shot's timestamp and the EvidBean
     * and JSON built during upload, so the save can run in the map step or in the error path.
     */
    public class PhotoSaver {
        /**
         * Fixed when the instance is made, so the file name, the upload "time" field and
         * evidBean.startTime all share one timestamp.
         */
        public long startTime = System.currentTimeMillis();
        public EvidBean evidBean;
        public String evidJson;

        private PhotoSaver() {
        }

        public void saveEvidence() {
            // Stops without saving when no bean was built (for example, the chain failed before
            // flatMap) or the photo file is missing.
            if (evidBean == null || TextUtils.isEmpty(evidBean.localPath) || !new File(evidBean.localPath).exists())
                return;
            // The request JSON is encrypted only while it is still set. After a successful upload
            // it is null, and the record is stored without it.
            if (!TextUtils.isEmpty(evidJson))
                evidJson = CryptoUtils.TextCrypto.encrypt(evidJson, App.getEncryptKey());
            EvidBean.saveEvidBeanToDB(evidBean, evidJson);
            setPhotoChanged(TakePhotoActivity.this, true);
            // Event 28 is posted only when the activity is already finishing, for example after
            // back was pressed during an upload.
            if (isFinishing())
                EventBus.getInstance().post(28);

        }

        public void savePhoto(final byte[] data, int orientation) {
            Observable.create(new ObservableOnSubscribe<File>() {

                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    // The name is "sjpz" plus the 17-digit startTime in yyyyMMddHHmmssSSS, and
                    // then ".jpg".
                    final File file = new File(FileHelper.getImageDir(),
                            String.format("sjpz%s.jpg", TimeFormatter.format("yyyyMMddHHmmssSSS", startTime)));
                    // The oriented JPEG is written first so the thumbnail can be shown at once.
                    // saveRotatedBitmap then writes to the same file.
                    BitmapConvert.saveJpegWithOrientation(data, orientation, file);
                    runOnUiThread(() -> showThumbnail(file));
                    BitmapConvert.saveRotatedBitmap(getCameraContext(TakePhotoActivity.this), orientation, data, file);

                    // The file is emitted only if it is non-empty and the location helper exists.
                    // Otherwise nothing reaches flatMap, so no upload or evidence record happens,
                    // and a failed write shows a toast.
                    if (file.exists() && file.length() > 0) {
                        if (getPresenter(TakePhotoActivity.this) != null) {
                            emitter.onNext(file);
                        }
                    } else {
                        runOnUiThread(() -> ToastUtils.show("图片文件保存失败，请重试"));
                    }
                    emitter.onComplete();
                }

                private void showThumbnail(File file) {
                    Activity context = getThumbContext(TakePhotoActivity.this);
                    if (context != null && !context.isFinishing()) {
                        Glide.with(getGlideContext(TakePhotoActivity.this))
                                .load(file).into(mIvShowThumb);
                    }
                }

            }).flatMap(new Function<File, ObservableSource<ResponseBody<JsonObject>>>() {
                @Override
                public ObservableSource<ResponseBody<JsonObject>> apply(File file)
                        throws Exception {
                    // Uses whatever location the helper holds now. A latitude of exactly 0 is
                    // still uploaded, with only a warning toast.
                    final LocationHelper.LocationInfo location = getPresenter(TakePhotoActivity.this).getLocation();
                    String md5 = CryptoUtils.FileDigest.md5(file);
                    String time = TimeFormatter.format("yyyy-MM-dd_HH:mm:ss", startTime);
                    UserBean userBean = App.getCurrentUser();
                    evidBean = new EvidBean();
                    // evidName is the file name without ".jpg". The temporary id is "tmp" plus
                    // that name until the server returns a fileId.
                    evidBean.evidName = file.getName().replace(".jpg", "");
                    evidBean.evidId = "tmp" + evidBean.evidName;
                    evidBean.fileMd5 = md5;
                    evidBean.localPath = file.getPath();
                    evidBean.userId = userBean.userId;
                    evidBean.orgId = getOrgId(TakePhotoActivity.this);
                    evidBean.setOrgName(getOrgName(TakePhotoActivity.this));
                    evidBean.startTime = startTime;
                    evidBean.caseId = getCaseId(TakePhotoActivity.this);
                    evidBean.caseName = getCaseName(TakePhotoActivity.this);
                    evidBean.createUserName = userBean.getNotaryName();
                    evidBean.groupId = getGroupId(TakePhotoActivity.this);
                    evidBean.setGroupName(getGroupName(TakePhotoActivity.this));
                    evidBean.caseFlowId = getCaseFlowId(TakePhotoActivity.this);
                    double lat = location.getLatitude();
                    final JsonObject params = new JsonObject();
                    params.addProperty("md5", md5);
                    params.addProperty("time", time);
                    params.addProperty("name", evidBean.evidName);
                    params.addProperty("maptype", location.getMapType());
                    params.addProperty("lat", lat);
                    params.addProperty("lon", location.getLongitude());
                    params.addProperty("addr", location.getAddress());
                    params.addProperty("caseId", getCaseId(TakePhotoActivity.this));
                    params.addProperty("mainUserID", getMainUserId(TakePhotoActivity.this));
                    params.addProperty("sonUserID", getSonUserId(TakePhotoActivity.this));
                    params.addProperty("caseOrgId", getOrgId(TakePhotoActivity.this));
                    params.addProperty("flowID", getCaseFlowId(TakePhotoActivity.this));
                    // Kept as the record of the request. It is stored, encrypted, with the
                    // evidence only if the upload does not succeed.
                    evidJson = params.toString();
                    if (lat == 0) {
                        runOnUiThread(() -> ToastUtils.show("经纬度为0"));
                    }
                    return ApiClient.create(CaseApi.class)
                            .uploadPhoto(md5,
                                    time,
                                    location.getMapType(),
                                    file.getName(),
                                    lat, location.getLongitude(), location.getAddress(),
                                    getCaseId(TakePhotoActivity.this),
                                    getMainUserId(TakePhotoActivity.this),
                                    getSonUserId(TakePhotoActivity.this),
                                    getOrgId(TakePhotoActivity.this),
                                    getCaseFlowId(TakePhotoActivity.this),
                                    0);
                }
            }).map(new Function<ResponseBody<JsonObject>, Object>() {

                @Override
                public Object apply(ResponseBody<JsonObject> response) throws Exception {
                    // On success the temporary id becomes the server's fileId and evidJson is
                    // cleared. Either way the evidence is saved unless the code is 999.
                    if (ResponseObserver.isSuccess(response.code)) {
                        String fileId = ResponseObserver.getString(response.data, "fileId");
                        evidBean.evidId = fileId;
                        evidJson = null;
                    }
                    if (response.code != 999)
                        saveEvidence();
                    return response;
                }

            }).doOnError((Throwable e) -> onError(e))
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {

                        @Override
                        public void onSuccess(JsonObject data) {
                            // Marks the result so leaving the screen returns RESULT_OK.
                            setPhotoChanged(TakePhotoActivity.this, true);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // If VerifyHelper handles the error for the 8002 case, the local photo
                            // file is deleted. All other codes get the default handling.
                            if (VerifyHelper.handleError(getErrorContext(TakePhotoActivity.this), code, 8002)) {
                                // 拍照功能已关闭，同时已经保存了证据,这里删除即可
                                FileHelper.delete(evidBean.localPath, "delete photo-fun-close");
                            } else {
                                super.onError(code, msg);
                            }
                        }
                    });

        }

        private void onError(Throwable e) throws Exception {
            // The Throwable is ignored, and only whatever evidBean holds at that point is saved.
            saveEvidence();
        }
    }

}

/*
 * Scans one side of an ID card through the camera preview and returns a CardInfo to the caller.
 * initView picks the side from the "isPortrait" extra. startCamera then opens the camera on a
 * helper thread, waits for it, and calls setupPreview, which sizes the card frame and registers
 * for surface callbacks. Once the surface changes, message 206 asks for a frame. Each frame (200)
 * goes to OcrManager, or, after the capture button is pressed, is cropped and saved by
 * saveAndRecognize. Both paths end by putting a CardInfo with local file paths under "CardInfo"
 * and setting RESULT_OK.
 */
package com.telrevex.pro.ui.real;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CardInfo;
import com.yunmai.cc.idcard.controler.CameraManager;
import com.yunmai.cc.idcard.controler.OcrManager;
import com.yunmai.cc.idcard.vo.IdCardInfo;

import core.app.net.HttpClient;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.lib.util.ActivityNavigator;
import app.support.util.DensityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import common.utils.ImageUtils;
import common.util.ToastUtils;

import jacky.widget.ViewfinderView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    @BindView(R.id.svCamera)
    public SurfaceView svCamera;

    @BindView(R.id.vfCamera)
    public ViewfinderView vfCamera;

    @BindView(R.id.ivTakePic)
    public ImageView ivTakePic;

    @BindView(R.id.layoutScanTips)
    public View layoutScanTips;
    @BindView(R.id.tvScanTips)
    public TextView tvScanTips;

    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;
    private OcrManager ocrManager;
    private Rect viewfinderRect;

    /**
     * Also chooses the file-name prefix and which CardInfo field must be non-empty for a scan to
     * count.
     */
    private boolean isPortrait;// 头像面、国微面，默认扫描头像面
    /**
     * True until the first 206 message. That first run only focuses and starts the repeating 202
     * autofocus.
     */
    private boolean autoFocusPending = true;
    /**
     * Set by the camera thread or by a failed join. startCamera reads it only after join returns,
     * so the camera thread's write is visible to it.
     */
    private boolean cameraError = false;


    /**
     * Exceptions from openCamera are caught inside the thread, because they would not reach the
     * thread that joins it.
     */
    private Thread cameraThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                cameraManager.openCamera();
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;
            }
        }
    });

    /**
     * Hides whichever guide image does not match the side being scanned, then opens the camera.
     */
    private void init() {
        if (isPortrait) {
            ActivityNavigator.findView(this, R.id.ivScanEmblem).setVisibility(View.GONE);
            tvScanTips.setText(R.string.scan_id_card_portrait);
        } else {
            ActivityNavigator.findView(this, R.id.ivScanPortrait).setVisibility(View.GONE);
            tvScanTips.setText(R.string.scan_id_card_emblem);
        }
        startCamera();
    }

    /**
     * cameraManager is null if startCamera never ran.
     */
    private void releaseCamera() {
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
    }

    private void startCamera() {
        // The manager is given the same handler that drives the scan loop.
        cameraManager = new CameraManager(getBaseContext(), handler);
        cameraThread.start();

        try {
            // join blocks the calling thread until openCamera returns. Nulling the field
            // afterwards drops the finished thread.
            cameraThread.join();
            cameraThread = null;
        } catch (Exception e) {
            e.printStackTrace();
            cameraError = true;
        }

        if (cameraError) {
            ToastUtils.show(getString(R.string.camera_uninit));
            finish();
        }

        setupPreview();
    }

    /**
     * Runs only for a frame that arrives while the capture button is disabled. The NV21 frame is
     * encoded to JPEG cropped to viewfinderRect, decoded as RGB_565 and saved to the cache file,
     * under the schedulers from HttpClient.applySchedulers(). On success the path becomes avatar
     * and portrait URL for the front side, or back URL for the other side.
     */
    private void saveAndRecognize(final byte[] data) {

        // Shared by onError and onComplete. Re-enabling ivTakePic also switches frame handling
        // back to OCR for later 200 messages.
        final Action action = new Action() {
            @Override
            public void run() throws Exception {
                hideLoading();
                ivTakePic.setEnabled(true);
            }
        };
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
                YuvImage image = new YuvImage(data, ImageFormat.NV21,
                        cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // viewfinderRect is set by the first 200 message, before that message can call
                // this method. The crop is encoded at quality 100, and only the saved file is
                // recompressed at 80.
                image.compressToJpeg(viewfinderRect, 100, baos);
                byte[] bytes = baos.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                // The file name depends on side and user id, so each new capture replaces the
                // previous one; App.getCurrentUser() must not be null here.
                File file = new File(getCacheDir(), String.format("%s_%s.jpg", isPortrait ? "portrait" : "back", App.getCurrentUser().userId));
                file.delete();
                ImageUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 80);
                // Recycled once written, since only the file path is emitted.
                bitmap.recycle();

                observableEmitter.onNext(file.getPath());
                observableEmitter.onComplete();
            }
        })
                .compose(HttpClient.applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        hideLoading();
                        CardInfo cardInfo = new CardInfo();
                        if (isPortrait) {
                            cardInfo.setAvatar(s);
                            cardInfo.setPortraitUrl(s);
                        } else {
                            cardInfo.setBackUrl(s);
                        }
                        Intent data = new Intent();
                        data.putExtra("CardInfo", cardInfo);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        action.run();
                    }
                }, action);
        // These run right after subscribing. This path schedules no 206, so no further frames are
        // requested while the image is processed.
        showLoading("图片处理中");
        cameraManager.pauseDisplay();
    }

    /**
     * Needs an opened camera. A zero preview size means the camera did not initialize, so the
     * screen closes.
     */
    private void setupPreview() {
        cameraManager.setCameraFlashModel("off");
        cameraManager.setPreviewSize();

        int previewWidth = cameraManager.getPreviewWidth();
        int previewHeight = cameraManager.getPreviewHeight();

        if (previewWidth == 0 || previewHeight == 0) {
            ToastUtils.show(getString(R.string.camera_uninit));
            finish();
            return;
        }

        int realScreenWidth, realScreenHeight;
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        realScreenWidth = display.getWidth();
        realScreenHeight = display.getHeight();

        // The shorter screen side bounds the frame, whichever way the screen is oriented.
        int width = realScreenWidth > realScreenHeight ? realScreenHeight : realScreenWidth;

        int padding = DensityUtils.dp2px(getApplicationContext(), 30.0F) * 2;
        // size is a whole-pixel unit for a 240:151 box fitted to the shorter side minus 30 dp at
        // each edge. Example: shorter side 1080 px with 30 dp = 90 px gives padding 180, size
        // (1080-180)/151 = 5, so the tips box is 1200 by 755 px.
        int size = (width - padding) / 151;

        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) layoutScanTips.getLayoutParams();
        tipsParams.width = 240 * size;
        tipsParams.height = 151 * size;
        layoutScanTips.setLayoutParams(tipsParams);

        surfaceHolder = svCamera.getHolder();
        // Registering this activity as the callback is what lets surfaceChanged start the frame
        // loop.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The finder gets the whole screen minus padding on both axes, unlike the tips box, which
        // uses only the shorter side.
        vfCamera.setupFinder(realScreenWidth - padding, realScreenHeight - padding, handler);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // preview frame delivered by the camera
                case 200:
                    // The OCR engine and crop rectangle are created on the first frame, when the
                    // viewfinder's finder rectangle can be read.
                    if (ocrManager == null) {
                        ocrManager = new OcrManager(handler, ScanActivity.this);
                        viewfinderRect = cameraManager.getViewfinder(vfCamera.getFinder());
                    }
                    byte[] data = (byte[]) msg.obj;
                    // An empty frame resets the scan line, and the loop retries after 500 ms.
                    if (data == null || data.length <= 0) {
                        vfCamera.setLineRect(0);
                        ToastUtils.show(getString(R.string.camera_error));
                        handler.sendEmptyMessageDelayed(206, 500);
                        return;
                    }
                    // The capture button's enabled state is the mode flag. Enabled means the frame
                    // goes to OCR and the next frame is requested in 100 ms; disabled, as set by
                    // onClick, means this frame is saved instead.
                    if (ivTakePic.isEnabled()) {
                        ocrManager.recognBC(data, cameraManager.getPreviewWidth(),
                                cameraManager.getPreviewHeight(), viewfinderRect);
                        handler.sendEmptyMessageDelayed(206, 100);
                    } else {
                        saveAndRecognize(data);
                    }

                    break;
                // scan line position
                case 207:
                    // msg.obj must be a boxed Integer here; the cast unboxes it.
                    int line = (int) msg.obj;
                    vfCamera.setLineRect(line);
                    break;
                // Codes 204, 203 and 205 each show their OCR error string and close the screen
                // without setting a result.
                case 204:
                    ToastUtils.show(getString(R.string.ocr_auth_fail));
                    finish();
                    break;
                case 203:
                    ToastUtils.show(getString(R.string.ocr_expire));
                    finish();
                    break;
                case 205:
                    ToastUtils.show(getString(R.string.ocr_init_fail));
                    finish();
                    break;
                // request the next preview frame, focusing first on the initial run
                case 206:
                    // The first request only focuses. Frames start 500 ms later, and periodic
                    // focusing starts at 1.5 s and then repeats every 2 s through 202.
                    if (autoFocusPending) {
                        cameraManager.autoFoucs();
                        autoFocusPending = false;
                        handler.sendEmptyMessageDelayed(206, 500);
                        handler.sendEmptyMessageDelayed(202, 1500);
                    } else {
                        cameraManager.autoFocusAndPreviewCallback();
                    }
                    break;
                // periodic autofocus
                case 202:
                    cameraManager.autoFoucs();
                    handler.sendEmptyMessageDelayed(202, 2000);
                    break;
                // recognition result available
                case 201:
                    // Pending frame requests and undelivered frames are dropped, so no new OCR
                    // starts while this result is handled.
                    handler.removeMessages(206);
                    handler.removeMessages(200);
                    File path = getCacheDir();
                    File cardPortrait = new File(path, String.format("%s_%s.jpg", isPortrait ? "portrait" : "back", App.getCurrentUser().userId));
                    // Both paths are deleted and then passed to getResult; the head_ file later
                    // becomes the avatar for the front side.
                    File cardBackPortrait = new File(path, String.format("head_%s.jpg", isPortrait ? "portrait" : "back"));
                    cardPortrait.delete();
                    cardBackPortrait.delete();
                    IdCardInfo idCardInfo = ocrManager.getResult(cardPortrait.getAbsolutePath(), cardBackPortrait.getAbsolutePath());
                    String infoStr;
                    try {
                        // The result bytes are read as GBK text, and everything after the last
                        // closing brace is cut off before Gson parses it. If there is no brace the
                        // substring is empty, Gson returns null, and the dereference below lands
                        // in the catch, which restarts the loop.
                        infoStr = new String(idCardInfo.getCharInfo(), "gbk");
                        String card = infoStr.substring(0, infoStr.lastIndexOf("}") + 1);
                        CardInfo cardInfo = new Gson().fromJson(card, CardInfo.class);
                        // A scan counts only if getNum (front) or getValid (back) is non-empty.
                        // Otherwise a hint is shown and scanning resumes after 500 ms.
                        if (TextUtils.isEmpty(isPortrait ? cardInfo.getNum() : cardInfo.getValid())) {
                            ToastUtils.show("请扫描身份证" + (isPortrait ? "头像照" : "国徽照"));
                            cameraManager.initDisplay();
                            handler.sendEmptyMessageDelayed(206, 500);
                        } else {
                            if (isPortrait) {
                                cardInfo.setAvatar(cardBackPortrait.getAbsolutePath());
                                cardInfo.setPortraitUrl(cardPortrait.getAbsolutePath());
                            } else {
                                cardInfo.setBackUrl(cardPortrait.getAbsolutePath());
                            }
                            Intent data1 = new Intent();
                            data1.putExtra("CardInfo", cardInfo);
                            setResult(RESULT_OK, data1);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cameraManager.initDisplay();
                        handler.sendEmptyMessageDelayed(206, 500);
                    }
                    break;
                // Any other code restarts the display and the frame loop and shows the code in a
                // toast.
                default:
                    cameraManager.initDisplay();
                    handler.sendEmptyMessageDelayed(206, 500);
                    ToastUtils.show("<>" + msg.what);
                    break;
            }
        }
    };

    /**
     * The caller receives RESULT_OK with a "CardInfo" extra. isPortrait falls back to true when
     * the extra is missing.
     */
    public static void start(Activity cxt, boolean isPortrait, int reqCode) {
        Intent intent = new Intent(cxt, ScanActivity.class);
        intent.putExtra("isPortrait", isPortrait);
        cxt.startActivityForResult(intent, reqCode);
    }

    @Override
    public void initView(final Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isPortrait = getIntent().getBooleanExtra("isPortrait", true);
        init();
    }

    @OnClick(R.id.ivTakePic)
    public void onClick(View v) {
        // Disabling the button is the whole action: the next 200 frame sees it disabled and takes
        // the save path.
        if (v.getId() == R.id.ivTakePic) {
            ivTakePic.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(200);
        handler.removeMessages(206);
        // removeCallbacksAndMessages(null) clears every pending message, so no handler branch
        // touches the camera after it is released.
        handler.removeCallbacksAndMessages(null);
        releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraManager.pauseDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraManager.initDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Attaches the new surface, restarts the display and requests a frame after 500 ms. Every
        // surface change schedules another 206.
        if (surfaceHolder.getSurface() == null)
            return;
        this.surfaceHolder = surfaceHolder;
        cameraManager.setPreviewDisplay(surfaceHolder);
        cameraManager.initDisplay();
        handler.sendEmptyMessageDelayed(206, 500);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Reopens the camera when the surface returns after surfaceDestroyed closed it, then
        // reapplies the preview setup.
        if (!cameraManager.cameraOpened()) {
            cameraManager.openCamera();
            setupPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        cameraManager.closeCamera();
        this.surfaceHolder = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scan_activity;
    }
}

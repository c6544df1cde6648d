/*
 * Hosts a camera preview surface and runs a repeating barcode scan on a background looper thread,
 * reporting decoded text through ScanListener. onResume builds the helpers and a fresh camera
 * manager; once a surface exists, startCamera opens the camera, starts DecodeThread and requests
 * the first frame. DecodeThread decodes each frame and posts success or failure to messageHandler;
 * a failure requests another frame, while a success stops the loop until restartPreview. The State
 * field gates frame requests, and onPause stops the camera and the decode thread. decodeBitmap
 * decodes a still image on a separate thread.
 */
package jacky.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.telrevex.pro.R;
import com.telrevex.zxing.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import com.zenvatro.log.Logger;
import app.scan.camera.BeepManager;
import com.yunmai.cc.idcard.controler.CameraManager;
import app.scan.camera.DecodeFormats;
import app.scan.camera.InactivityTimer;
import app.scan.camera.LightManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码view
 */
public class ScanView extends FrameLayout {

    /**
     * Created lazily in onResume, as are beepManager and lightManager; onPause, onUserActivity and
     * the success branch of messageHandler use them, so onResume must have run first.
     */
    private InactivityTimer inactivityTimer ;
    private BeepManager beepManager;
    private LightManager lightManager;
    /**
     * Gates frame requests: startDecoding proceeds only from SUCCESS, PREVIEW means a frame
     * request is outstanding, and DONE, set by quitDecoding, blocks startDecoding until
     * startDecodeThread resets it to SUCCESS.
     */
    private State state = State.SUCCESS;

    private CameraPreview previewView;
    private ViewfinderView viewfinderView;
    /**
     * Rebuilt for each camera start after quitDecoding, because startDecodeThread makes a new one
     * whenever messageHandler is null.
     */
    private DecodeThread decodeThread;//解码线程

    /**
     * Bound to the thread that called startDecodeThread, it receives decode results and restart
     * requests. Null means no decode session, which lets startDecodeThread create a new one and
     * turns restartPreview into a no-op.
     */
    private Handler messageHandler;

    private ScanListener scanListener;

    /**
     * Read when the camera starts and when DecodeThread is built, so it must be set before
     * onResume to affect the next session.
     */
    private boolean landscape = false;//是否横屏解码

    public ScanView(Context context) {
        super(context);
        initPreview(context);

    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreview(context);

    }

    /**
     * Returns null before the first onResume, and a different instance after each onResume,
     * because openCamera replaces it.
     */
    public CameraManager getCameraManager() {
        return previewView.cameraManager;
    }

    /**
     * 设置横屏解码
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setViewfinderView(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    /**
     * Applies only to the current camera manager, so onResume must have run; a later onResume
     * creates a fresh manager without this rect.
     */
    public void setRect(Rect rect) {
        previewView.cameraManager.setRect(rect);
    }

    /**
     * Read only when openCamera builds the camera manager, so it takes effect from the next
     * onResume.
     */
    public void setRectCenter(boolean isCenter) {
        previewView.rectCenter = isCenter;
    }
    /**
     * 关闭预览界面
     */
    public void onPause() {
        // The camera closes first; quitDecoding then stops the decode thread and drops pending
        // success and failure messages so none reach the listener after pausing.
        previewView.closeCamera();
        inactivityTimer.onPause();
        lightManager.stop();
        quitDecoding();
    }

    /**
     * 打开预览界面，并开始解码
     */
    public void onResume(Activity activity) {
        // The helpers survive pauses and are built once, but openCamera creates a new camera
        // manager every time, so lightManager and viewfinderView are handed the new instance
        // below.
        if (inactivityTimer == null) {
            inactivityTimer = new InactivityTimer(activity);
        }
        if (beepManager == null) {
            beepManager = new BeepManager(activity);
        }
        if (lightManager == null) {
            lightManager = new LightManager(getContext());
        }
        // If the surface already exists the camera starts now; otherwise it starts from
        // surfaceCreated.
        previewView.openCamera();
        beepManager.prepare();
        lightManager.start(previewView.getCameraManager2());
        inactivityTimer.onResume();
        if (viewfinderView != null) viewfinderView.setCameraManager(previewView.getCameraManager2());
    }

    /**
     * 当有用户操作界面的时候，相应的调用些方法
     */
    public void onUserActivity() {
        inactivityTimer.onActivity();
    }

    /**
     * 2秒后重新开始解码
     */
    public void restartPreview() {
        // Does nothing after onPause, since quitDecoding clears messageHandler. The delayed
        // message lands in startDecoding, which requests a frame only if state is SUCCESS.
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the press is forwarded to the camera manager, in view coordinates; the return value
        // still comes from FrameLayout's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            previewView.cameraManager.onTouchDown(event.getX(), event.getY());

        }

        return super.onTouchEvent(event);
    }

    public enum State {
        /**
         * 预览
         */
        PREVIEW,
        /**
         * 编解码成功
         */
        SUCCESS,
        /**
         * 编解码终结
         */
        DONE
    }

    /**
     * Declared as an inner class rather than a static one, so it reads landscape and scanListener
     * and calls startDecodeThread and startDecoding on the enclosing view.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Tracks whether a drawing surface currently exists; openCamera uses it to decide whether
         * the camera can start at once.
         */
        private boolean hasSurface = false;
        private CameraManager cameraManager;
        /**
         * Passed to each new CameraManager in openCamera; setRectCenter writes it directly.
         */
        private boolean rectCenter = true;

        public CameraPreview(Context context) {
            super(context);
            initHolder();
        }

        public CameraPreview(Context context, AttributeSet attrs) {
            super(context, attrs);
            initHolder();
        }

        private  void initHolder() {
            SurfaceHolder holder = getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag keeps a repeated surfaceCreated from opening the camera twice.
            // surfaceDestroyed clears it again, so the next surfaceCreated starts the camera anew.
            if (!hasSurface) {
                hasSurface = true;
                startCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }

        @SuppressLint("WrongConstant")
        private void startCamera(){
            SurfaceHolder holder = getHolder();
            // Returning when the camera is already open keeps a surfaceCreated that follows
            // openCamera from opening it a second time.
            if (holder == null) {
                return;
            }
            if (cameraManager.isOpen()) {
                return;
            }
            try {
                // Order matters: the camera opens on the holder, orientation and landscape are set
                // before the preview starts, and the decode thread must exist before startDecoding
                // asks for a frame through its handler.
                cameraManager.open(holder);
                if(landscape)cameraManager.setDisplayOrientation(0);
                cameraManager.setLandscape(landscape);
                cameraManager.startPreview();
                startDecodeThread();
                startDecoding();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                if(scanListener!=null)scanListener.onScanResult(true,null);//打开相机失败
            } catch (RuntimeException e) {
                e.printStackTrace();
                if(scanListener!=null)scanListener.onScanResult(true,null);//打开相机失败
            }
        }

        public void openCamera(){
            // Creates a new manager on every call, built with the current rectCenter. When no
            // surface exists yet, the callback is registered again so surfaceCreated will start
            // the camera.
            cameraManager = new CameraManager(getContext(),rectCenter);
            if (hasSurface) {
                startCamera();
            }else{
                initHolder();
            }

        }

        public void closeCamera(){
            // When no surface exists, this removes the callback registration that openCamera adds
            // in that case; the preview is stopped before the camera is closed.
            if (!hasSurface) {
                SurfaceHolder surfaceHolder = getHolder();
                surfaceHolder.removeCallback(this);
            }
            cameraManager.stopPreview();
            cameraManager.close();
        }

        public CameraManager getCameraManager2() {
            return cameraManager;
        }

    }

    /**
     * 解码线程类
     */
    public static class DecodeThread extends Thread {

        /**
         * Bundle keys for the JPEG thumbnail bytes and for the width ratio attached to each
         * successful result.
         */
        public static final String BARCODE_BITMAP = "barcode_bitmap";
        public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

        private CameraManager cameraManager;
        private Handler resultHandler;
        private Handler decodeHandler;
        /**
         * Released once run has created decodeHandler on this thread's looper, so getDecodeHandler
         * can wait on it.
         */
        private final CountDownLatch handlerReadyLatch;//倒计时锁存器
        private final Map<DecodeHintType, Object> decodeHints;
        private MultiFormatReader multiFormatReader;
        private boolean isLandscapeDecode = false;

        /**
         * Cleared by the quit message; after that every message is ignored.
         */
        private boolean decoding = true;

        public DecodeThread(CameraManager cameraManager, Handler handler, boolean isLandscapeDecode) {
            this.cameraManager = cameraManager;
            this.resultHandler = handler;
            handlerReadyLatch = new CountDownLatch(1);
            decodeHints = getDecodeHintType();
            this.isLandscapeDecode = isLandscapeDecode;
        }

        /**
         * Blocks the caller until run has built the handler. An interrupt ends the wait early and
         * returns whatever the field holds at that moment, which can be null.
         */
        public Handler getDecodeHandler() {
            try {
                handlerReadyLatch.await();
            } catch (InterruptedException ie) {
            }
            return decodeHandler;
        }

        @Override
        public void run() {
            // The looper must be prepared before the Handler is built on this thread, and the
            // latch is released only afterwards, so every message sent through the handler is
            // processed here in order.
            Looper.prepare();
            decodeHandler = new Handler(createDecodeCallback());
            handlerReadyLatch.countDown();
            Looper.loop();
        }

        /**
         * The reader is created here, when run starts, and reused for every frame; its hints are
         * fixed when the thread is constructed.
         */
        private Handler.Callback createDecodeCallback(){
            multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(this.decodeHints);
            return new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (!decoding) {
                        return false;
                    }
                    if (message.what == R.id.decode) {
                        // arg1 and arg2 are taken as the frame width and height.
                        decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        decoding = false;
                        // Quitting the looper lets run return, which is what quitDecoding's join
                        // waits for.
                        if (Looper.myLooper() != null) {
                            Looper.myLooper().quit();
                        }
                    }
                    return false;
                }

                private void decodeFrame(byte[] frame, int width, int height) {
                    long t0 = System.currentTimeMillis();
                    byte[] data = frame;
                    int w = width;
                    int h = height;
                    // Unless decoding in landscape, the frame is rotated 90 degrees clockwise:
                    // source pixel (x, y) goes to column height-1-y of row x, so width and height
                    // swap. With width 4 and height 2, (0,0) lands at index 1 and (0,1) at index
                    // 0. Only the first width*height bytes are moved, and the rest of the new
                    // array stays zero.
                    if (!isLandscapeDecode) {
                        //方向相反
                        byte[] rotatedData = new byte[frame.length];
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++)
                                rotatedData[x * height + height - y - 1] = frame[x + y * width];
                        }
                        data = rotatedData;
                        w = height;
                        h = width;
                    }
                    // A null source skips decoding and is reported as a failure, which makes the
                    // view request the next frame.
                    PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, w, h);//裁剪
                    Result rawResult = null;
                    if (source != null) {
                        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                        // Two decoding attempts are made, reader.decodeWithState first and then reader.decode, and a
                        // miss on both leaves rawResult null. reset runs on every path, so state
                        // from this frame never leaks into the next one.
                        try {
                            rawResult = multiFormatReader.decodeWithState(bitmap);
                        } catch (Exception e) {
                            try {
                                rawResult = multiFormatReader.decode(bitmap);
                            } catch (Exception e2) {
                                // 本帧未识别出结果
                            }
                        } finally {
                            multiFormatReader.reset();
                        }
                    }

                    // Nothing is posted when resultHandler is null. A success carries the Result
                    // plus a thumbnail bundle; a failure carries no data.
                    if (resultHandler != null) {
                        if (rawResult != null) {
                            Logger.log("Found barcode in " + (System.currentTimeMillis() - t0) + " ms");
                            Message message = Message.obtain(resultHandler, R.id.decode_succeeded,
                                    rawResult);
                            Bundle bundle = new Bundle();
                            bundleThumbnail(source, bundle);
                            message.setData(bundle);
                            message.sendToTarget();
                        } else {
                            Message message = Message.obtain(resultHandler, R.id.decode_failed);
                            message.sendToTarget();
                        }
                    }
                }

                private void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
                    int[] pixels = source.renderThumbnail();
                    int width = source.getThumbnailWidth();
                    int height = source.getThumbnailHeight();
                    Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The crop is stored as a quality-100 JPEG. The float stored with it is the
                    // crop width divided by source.getWidth().
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    bundle.putByteArray(BARCODE_BITMAP, out.toByteArray());
                    // The cast forces float division, since integer division of a narrower
                    // thumbnail by the crop would give 0. For example, a 200-pixel thumbnail of a
                    // 400-pixel crop stores 0.5.
                    bundle.putFloat(BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
                }
            };
        }
    }


    /**
     * Subclasses must implement onScanResult. It receives error=true with a null result when the
     * camera fails, and error=false with the decoded text on success.
     */
    public abstract static class ScanListener{
        public abstract void onScanResult(boolean error,String result);
        public void onScanStart(){
            //可重写，用于子类实现当扫描开始时回调

        }
    }

    /**
     * Runs only from SUCCESS: a pending request (PREVIEW) or a stopped session (DONE) makes this a
     * no-op, so repeated restart requests do not stack frame requests.
     */
    private void startDecoding() {
        if (state == State.SUCCESS) {
            state = ScanView.State.PREVIEW;
            requestDecode();
            if(scanListener!=null)scanListener.onScanStart();
        }
    }

    private void requestDecode() {
        // Hands the decode thread's handler to the camera manager together with the decode message
        // id; this can block until the thread's looper is ready.
        previewView.cameraManager.requestPreviewFrame(decodeThread.getDecodeHandler(), R.id.decode);
    }

    private void quitDecoding() {
        // DONE is set first so that a restart message arriving during teardown does nothing. The
        // join below waits at most 500 ms for the looper to quit.
        state = State.DONE;
        if (decodeThread != null) {
            Handler handler = decodeThread.getDecodeHandler();
            Message.obtain(handler, R.id.quit).sendToTarget();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }

        }
        // Be absolutely sure we don't send any queued up messages

        if (messageHandler != null) {
            messageHandler.removeMessages(R.id.decode_succeeded);
            messageHandler.removeMessages(R.id.decode_failed);

        }
        // Clearing the handler marks the session as ended, so the next startCamera builds a new
        // handler and decode thread.
        messageHandler=null;
    }

    private void startDecodeThread() {
        // Only one session runs at a time: while messageHandler exists, this returns without
        // starting another thread. The Handler binds to the calling thread's looper, so results
        // are handled there.
        if (messageHandler == null) {
            state = State.SUCCESS;
            messageHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (message.what == R.id.restart_preview) {
                        Logger.log("scan :restart preview");
                        startDecoding();
                    } else if (message.what == R.id.decode_failed) {
                        // A miss immediately asks for the next frame, which keeps the loop running
                        // until a code is found.
                        ScanView.this.state = ScanView.State.PREVIEW;
                        ScanView.this.requestDecode();
                    } else if (message.what == R.id.decode_succeeded) {
                        inactivityTimer.onActivity();
                        beepManager.playBeep();
                        // SUCCESS ends the loop; no new frame is requested until a restart message
                        // arrives.
                        ScanView.this.state = State.SUCCESS;

                        Result result =(Result) message.obj;
                        if (scanListener != null) {
                            scanListener.onScanResult(false,result.getText());
                        }
                    }
                    return false;
                }
            });
            decodeThread = new DecodeThread(previewView.getCameraManager2(), messageHandler,landscape);
            decodeThread.start();
        }
    }

    private void initPreview(Context context){
        previewView = new CameraPreview(context);
        addView(previewView);
    }


    /**
     * 扫码时使用的解码参数
     */
    private static Map<DecodeHintType, Object> getDecodeHintType() {
        // Builds fresh hints on each call. The EnumSet drops duplicates, so CODE_128 appears once
        // even if the 1D set already holds it. The result point callback accepts points and
        // discards them.
        EnumMap<DecodeHintType, Object> decodeHint = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);

        decodeFormats.addAll(DecodeFormats.ONE_D_FORMATS);
        decodeFormats.addAll(DecodeFormats.TWO_D_FORMATS);
        decodeFormats.add(BarcodeFormat.CODE_128);

        decodeHint.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        decodeHint.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint resultPoint) {

            }
        });

        return decodeHint;
    }

    /**
     * Decodes one still bitmap off the calling thread and reports to the given handler. The bitmap
     * is recycled after decoding, so the caller gives it up.
     */
    public static class BitmapDecodeThread extends Thread{

        private Handler resultHandler;
        private MultiFormatReader reader;
        private Bitmap bitmap;

        public BitmapDecodeThread(Bitmap bitmap,Handler handler) {
            resultHandler = handler;
            this.bitmap = bitmap;
            reader = new MultiFormatReader();
            reader.setHints(getDecodeHintType());
        }

        private String decodeBitmapText(){
            String result = null;
            com.google.zxing.RGBLuminanceSource source = null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            try {

                // Copies the whole bitmap, with a stride equal to its width, into ARGB ints, the
                // form RGBLuminanceSource takes.
                bitmap.getPixels(pixels, 0,width , 0, 0, width,height);
                source = new com.google.zxing.RGBLuminanceSource(width, height, pixels);
                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
                // The first attempt uses HybridBinarizer. On an exception, a second attempt is made with
                // GlobalHistogramBinarizer and reader.decode, but only if the source was built.
                result = reader.decodeWithState(bitmap1).getText();
            } catch (Exception e) {
                e.printStackTrace();
                if (source == null) {
                    // Returning here still runs the finally block, so the reader is reset on every
                    // path.
                    return result;
                }
                try {
                    BinaryBitmap bitmap1 = new BinaryBitmap(new com.google.zxing.common.GlobalHistogramBinarizer(source));
                    result= reader.decode(bitmap1).getText();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }finally {
                reader.reset();
            }
            return result;
        }

        @Override
        public void run() {
            if(bitmap==null||bitmap.isRecycled()){
                // A missing or recycled bitmap fails with a text message as obj; the failure sent
                // after decoding carries null instead.
                Message.obtain(resultHandler, R.id.decode_failed,"图片为空或已回收").sendToTarget();
                return;
            }
            String result = decodeBitmapText();
            // The bitmap is recycled whether or not decoding succeeded.
            bitmap.recycle();
            bitmap = null;
            // An empty decoded string counts as a failure.
            if(result==null||result.length()==0){
                Message.obtain(resultHandler,R.id.decode_failed).sendToTarget();
            }else{
                Message.obtain(resultHandler, R.id.decode_succeeded,result).sendToTarget();

            }
        }
    }

    public void decodeBitmap(Bitmap bitmap,ScanListener listener){
        // The Handler binds to the calling thread's looper, so decodeBitmap must be called from a
        // thread that has one, and the listener runs there. Any message other than success counts
        // as an error, and obj is passed on as text: the failure string, null, or the decoded
        // text.
        BitmapDecodeThread thread = new BitmapDecodeThread(bitmap, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String text = (String) message.obj;
                boolean error = message.what != R.id.decode_succeeded;
                if(listener!=null){
                   listener.onScanResult(error,text);
                }
               return false;
            }
        }));
        thread.start();
    }

}

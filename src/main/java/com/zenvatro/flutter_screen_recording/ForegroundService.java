/*
 * Records the screen into a video file from a foreground service: a MediaProjection mirrors the
 * default display into a MediaRecorder surface. A bound client gets the instance through
 * ServiceBinder and calls prepareRecording, which posts the notification, sizes the capture and
 * passes the capture-permission intent back. It then calls startRecording to configure and start
 * the recorder, and startProjection with the permission result to open the projection, attach the
 * displays and start a one-second timer for the overlay clock. stopRecording and onDestroy tear
 * this down, and getRecordInfo reports the finished file; the static startTime is shared with the
 * timer task.
 */
package com.zenvatro.flutter_screen_recording;

import com.telrevex.pro.R;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.screen.record.CaptureIntentCallback;
import app.screen.record.Md5Util;
import com.telrevex.pro.ui.cases.screen.RecordActivity;
import app.screen.record.RecordOverlay;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForegroundService extends Service {


    private RecordOverlay overlay = null;


    /**
     * Set by startRecording and read through getStartTime by ElapsedTimerTask, so it holds the
     * start of the most recent recording in this process.
     */
    private static long startTime;

    private Timer timer;

    public static long getStartTime() {
        return startTime;
    }


    /**
     * Filled in by prepareRecording and passed to both virtual displays.
     */
    private int densityDpi = 0;
    /**
     * Created in prepareRecording; startRecording and createRecordDisplay both need it, so
     * prepareRecording must run first.
     */
    public MediaRecorder recorder = null;

    private MediaProjectionManager projectionManager = null;
    private MediaProjection mediaProjection = null;
    private ProjectionCallback projectionCallback = null;
    private VirtualDisplay virtualDisplay = null;
    /**
     * Defaults used only until computeScreenSize overwrites both values.
     */
    private int screenWidth = 1280;
    private int screenHeight = 800;
    /**
     * Replaced by each startRecording; getRecordInfo and createJpgFile derive their paths from it.
     */
    public String filePath = "";
    public String screenDir = "";
    private static String channelId = "ForegroundService Kotlin";
    private boolean recordAudio = false;
    public ImageReader imageReader = null;


    /**
     * 计算视图大小逻辑，Android 11 以上按基础大小等比例缩放
     */
    private void computeScreenSize(DisplayMetrics metrics) {
        //1.获取屏幕宽高
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        double baseWidth = 1280.0; //基础不压缩宽度
        // Below Android 11 the capture uses the full real resolution.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            screenWidth = width;
            screenHeight = height;
        } else {
            //缩放密度>=3  基础大小改为1920
            float diff = metrics.scaledDensity;
            if (diff >= 3.0f) {
                baseWidth = 1920.0;
            }
            //宽大于高视为横屏  宽压缩为基础大小 高同比例压缩
            if (width > height) {
                // Example: 2400x1080 with scaledDensity 2.75 keeps base 1280, value 1.875, giving
                // 1280x576.
                double value = width / baseWidth;
                screenWidth = (int) baseWidth;
                screenHeight = (int) (height / value);
            } else {
                double value = height / baseWidth;
                screenHeight = (int) baseWidth;
                screenWidth = (int) (width / value);
            }
        }
        //宽高取偶数
        screenWidth = screenWidth + (screenWidth % 2);
        screenHeight = screenHeight + (screenHeight % 2);
    }


    private void createNotificationChannel2() {
        // 兼容 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id matches the one passed to the notification builder in
            // prepareRecording.
            NotificationChannel channel = new NotificationChannel(channelId, "Foreground Service Channel", importance);
            NotificationManager manager = ForegroundService.this.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private VirtualDisplay createRecordDisplay() {
        // Needs a prepared recorder, because the MediaRecorder surface is only usable after
        // prepare with a SURFACE video source.
        VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("MainActivity",
                screenWidth, screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        return virtualDisplay;
    }


    private void releaseProjection() {

        // The projection is stopped only once a record display exists, that is, after
        // startProjection.
        if (virtualDisplay != null) {
            virtualDisplay.release();

            if (mediaProjection != null) {
                // Unregistering before stop keeps ProjectionCallback.onStop from firing during
                // this teardown and resetting the recorder again.
                mediaProjection.unregisterCallback(projectionCallback);
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    //录屏结束返回信息
    public Map getRecordInfo() {
        File file = new File(filePath);
        Map args = new HashMap();
        // A missing or empty file yields an empty map, e.g. when recording never started.
        if (file.exists() && file.length() != 0) {
            args.put("file", filePath);
            args.put("fileSize", file.length());
            args.put("name", file.getName());
            args.put("startTime", startTime);
            args.put("endTime", System.currentTimeMillis());
            args.put("lon", "");
            args.put("lat", "");
            args.put("addr", "");

            // The overlay is created in startProjection, so this needs a started projection.
            args.put("array", overlay.infoArray);
            // The report is expected beside the video, and its MD5 and size are sent under
            // "report".
            File reportFile = new File(file.getParent(), "/report.txt");
            //md5信息
            Map object = new ArrayMap();
            object.put("fileName", reportFile.getName());
            object.put("md5", Md5Util.fileMd5(reportFile));
            object.put("fileSize", String.valueOf(reportFile.length()));
            args.put("report", object);
        }
        return args;
    }

    /**
     * 将秒数格式化为 时:分:秒
     */
    public String formatDuration(long duration) {

        // Example: 3725 seconds gives 01:02:05; hours do not wrap, so 90000 gives 25:00:00.
        long seconds = duration % 60;
        long minutes = (duration % 3600) / 60;
        long hours = (duration / 3600);
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

    }

    //截屏的时候生成本地文件
    public File createJpgFile(long time) {

        // Keeps the directory with its trailing slash, e.g. "/a/b/v.mp4" gives "/a/b/" and the
        // shot becomes "/a/b/<timestamp>.jpg" with millisecond precision.
        int index = filePath.lastIndexOf('/') + 1;
        String file = filePath.substring(0, index);
        return new File(String.format("%s%s.jpg", file, new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE).format(new Date(time))));
    }


    public void prepareRecording(String dir, boolean withAudio, CaptureIntentCallback permissionCallback) {
        screenDir = dir;
        recordAudio = withAudio;
        createNotificationChannel2();
        Intent notificationIntent = new Intent(this, RecordActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ForegroundService.this, channelId)
                .setContentTitle("录屏录制中")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent);


        Notification notification = notificationBuilder.build();
        // The service enters the foreground before any projection is requested, as the platform
        // requires for media projection.
        startForeground(1, notification);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        // From Android 12 the recorder takes the service context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            recorder = new MediaRecorder(this);
        } else {
            recorder = new MediaRecorder();
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        //用于兼容android 11 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the default display is taken from the display service (a service
            // context has no display of its own), replacing the values read above.
            Display display = getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            display.getRealMetrics(metrics);
        }
        densityDpi = metrics.densityDpi;
        computeScreenSize(metrics);
        Intent intent = projectionManager.createScreenCaptureIntent();
        // The caller launches this intent and must pass its result to startProjection.
        permissionCallback.onIntent(intent);
    }

    public void startRecording(long time) {
        try {
            startTime = time;
            String prefix = "sjlp";
            // Names have second precision, so two recordings started within one second in the same
            // directory share a file name.
            String format = new SimpleDateFormat("yyyyMMddHHmmss").format(startTime);
            String name = prefix + format;
            // filePath is replaced, not appended to, so a second call on the same service gets
            // its own path.
            filePath = screenDir + "/" + name + ".mp4";
            new File(screenDir + "/").mkdirs();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            // The order matches the MediaRecorder state machine: sources before output format,
            // encoders and sizes after it; with audio the container is 3GPP although the name ends
            // in .mp4.
            if (recordAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                //音频编码AAC
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            }
            //视频保存的路径
            recorder.setOutputFile(filePath);
            //视频的宽高
            recorder.setVideoSize(screenWidth, screenHeight);
            //视频编码器
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            //清晰度
            //由分辨率决定
            recorder.setVideoEncodingBitRate(screenWidth * 5 * screenHeight);
            //帧率30
            recorder.setVideoFrameRate(30);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // A failed prepare reaches the caller, which then starts no projection.
            String message = "" + e.getMessage();
            throw new IllegalStateException(message, e);
        }
    }

    /**
     * Must follow startRecording, because createRecordDisplay draws into the recorder surface.
     */
    @SuppressLint("WrongConstant")
    public void startProjection(int resultCode, Intent data) {
        this.overlay = new RecordOverlay(ForegroundService.this);
        ElapsedTimerTask timerTask = new ElapsedTimerTask(this);
        timer = new Timer();
        // The first tick runs at once, then one every 1000 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 0, 1000);
        projectionCallback = new ProjectionCallback();

        mediaProjection = projectionManager.getMediaProjection(resultCode,
                data);
        // A null handler delivers onStop on the calling thread's looper.
        mediaProjection.registerCallback(projectionCallback, null);

        virtualDisplay = createRecordDisplay();

        // A second mirror into an ImageReader holding up to two RGBA frames lets still frames be
        // read while recording continues.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        mediaProjection.createVirtualDisplay("Shut", screenWidth, screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null,
                null);
    }


    public void stopRecording() {

        try {
            // stop throws if nothing was recorded; the exception is absorbed and the finally block
            // still releases the projection.
            recorder.stop();
            recorder.reset();

        } catch (Exception e) {
            String message = "" + e.getMessage();
        } finally {
            releaseProjection();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and each one hands back this same service instance.
        return new ServiceBinder();
    }

    public class ServiceBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay and timer are shut down before the recorder so no tick touches a released
        // recording.
        if (overlay != null) {
            overlay.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        stopRecording();
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public static RecordOverlay getOverlay(ForegroundService foregroundService) {
        return foregroundService.overlay;
    }

    public static MediaProjection setMediaProjection(ForegroundService foregroundService, MediaProjection mediaProjection) {
        foregroundService.mediaProjection = mediaProjection;
        return mediaProjection;
    }

    /**
     * Static entry points used by ProjectionCallback to reach the enclosing service's private
     * state.
     */
    public static void handleProjectionStop(ForegroundService recordService) {
        recordService.releaseProjection();
    }

    public class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Runs when the system or user ends the projection; clearing mediaProjection first
            // makes releaseProjection release only the display.
            recorder.reset();
            ForegroundService.setMediaProjection(ForegroundService.this, null);
            ForegroundService.handleProjectionStop(ForegroundService.this);
        }
    }

    // 每秒在界面线程上更新录制时长
    public static class ElapsedTimerTask extends TimerTask {
        /**
         * A weak reference so a pending tick does not keep the service alive.
         */
        private WeakReference<ForegroundService> serviceRef;

        public ElapsedTimerTask(ForegroundService mService) {
            serviceRef = new WeakReference<>(mService);
        }

        @Override
        public void run() {
            final ForegroundService service = serviceRef.get();
            long endTime = System.currentTimeMillis();
            // Whole seconds since the shared startTime, e.g. 65000 ms gives 65 and "00:01:05".
            long elapsed = (endTime - ForegroundService.getStartTime()) / 1000;
            final String timeStr = service.formatDuration(elapsed);
            // The overlay is updated on the RecordActivity UI thread, since its views cannot be
            // touched from the timer thread.
            RecordActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ForegroundService.getOverlay(service).updateTime(timeStr);
                }
            });
        }
    }

}

/*
 * Records the device screen into a video file inside a caller-given directory and reports progress
 * and results to a remote caller over AIDL. A client binds, sets an IRecordCallback, then calls
 * startRecord; the service stores the parameters and asks the foreground RecordActivity to request
 * projection permission. The activity then returns the MediaProjection through the static
 * startWithProjection entry point. While recording, one virtual display feeds MediaRecorder and a
 * second mirrors the screen into an ImageReader for screenshots, and a once-per-second timer
 * drives progress, warnings and the automatic stop. Every stop path ends in stopScreenRecord,
 * which releases resources, can send a JSON report, and stops the service.
 */
package com.telrevex.pro.ui.cases.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

import com.evidence.remote.aidl.IRecordCallback;
import com.evidence.remote.aidl.IRecordService;
import common.core.module.LocationHelper;
import com.evidence.app.RxUtils;
import com.evidence.app.ui.widget.record.RecordHelper;
import com.zenvatro.log.Logger;
import com.common.util.ConvertUtils;
import app.lib.util.CryptoUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;

import common.util.ToastUtils;
import jacky.utils.AppUtils;
import helper.common.ScreenReceiver;
import helper.util.FileUtils;
import common.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ScreenRecordService extends Service {
  private static final int VIDEO_WIDTH = 720;
  private static final int VIDEO_HEIGHT = 1280;
  private static final int VIDEO_DENSITY = 160;
  /**
   * Set in onCreate and cleared in onDestroy; the static entry points do nothing when it is null.
   */
  private static ScreenRecordService instance;
  /**
   * Normalized in startRecord and used as the base clock for file names, report times and
   * screenshot names.
   */
  public long serverTime;    // 服务器校准的时间
  public long recordStartMillis;    // 开始录制时刻
  /**
   * Receives full-resolution RGBA mirror frames and holds at most two images at a time.
   */
  public ImageReader imageReader;
  private MediaRecorder mediaRecorder;
  private MediaProjection projection;
  private VirtualDisplay screenDisplay;
  private VirtualDisplay shotDisplay;
  private String saveDir;
  private String filePath;          // 结果文件地址：本地MP4
  /**
   * Given in seconds; it is converted to milliseconds for MediaRecorder and is also the number of
   * timer ticks.
   */
  private int maxDuration;
  private boolean ignoreSim;
  /**
   * Set in startRecording and cleared in stopScreenRecord; while it is true, startRecord will not
   * begin a second session.
   */
  private boolean recording;
  private io.reactivex.disposables.Disposable timerDisposable;
  /**
   * The location fields are filled asynchronously by LocationHelper and keep their defaults until
   * the first fix arrives.
   */
  private String address;
  private double latitude;
  private double longitude;
  private RecordHelper recordHelper;
  private LocationHelper locationClient;
  private IRecordCallback callback;
  /**
   * Binder calls arrive on binder threads, so work that touches UI or the recorder is posted to
   * the main-thread handler.
   */
  private IRecordService.Stub binder = new IRecordService.Stub() {

    @Override
    public void stopRecord(String pkgName) {
      if (isRecording(pkgName)) {
        handler.post(() -> stopRecordingFromBinder());
      }
    }

    @Override
    public boolean isRecording(String pkgName) {
      return recording;
    }

    @Override
    public int startRecord(String pkgName, String saveDir, int duration, long fromTime, boolean locEnable,
                 boolean ignoreSim, int micMode) {
      Logger.info(saveDir, duration, fromTime, locEnable, ignoreSim);
      // While a session is active, the caller instead receives onRecording with the number of
      // items RecordHelper has collected; the return value is 0 either way.
      if (recording) {
        try {
          if (callback == null) {
            Logger.warn("ScreenRecordService.callback is null...");
          } else {
            int recordCount = 0;
            if (recordHelper != null && recordHelper.items != null) {
              recordCount = recordHelper.items.size();
            }
            callback.onRecording(recordCount, 0, "");
          }
        } catch (RemoteException e) {
          Logger.exception(e);
        }
        return 0;
      }
      ScreenRecordService.this.saveDir = saveDir;
      maxDuration = duration;
      serverTime = TimeUtils.normalize(fromTime);
      ScreenRecordService.this.ignoreSim = ignoreSim;

      // Requesting permission needs the UI, so the request is posted to the main thread.
      handler.post(() -> requestRecordPermission());
      return 0;
    }

    @Override
    public void setCallback(String pkgName, IRecordCallback obj) throws RemoteException {
      callback = obj;
    }

    private void requestRecordPermission() {
      screenReceiver.checkForeground(getApplicationContext(), new Runnable() {
        @Override
        public void run() {
          Activity activity = App.getCurrentActivity();
          // Only a foreground RecordActivity can start the permission request; with any other
          // activity in front, recording never begins.
          if (activity instanceof RecordActivity) {
            ((RecordActivity) activity).requestRecordPermissions();
          }
        }
      }, () -> stopWithCode(7));
    }

    private void stopRecordingFromBinder() {
      stopScreenRecord(true, 0);
    }
  };
  private ScreenReceiver screenReceiver;
  /**
   * Created when the service is constructed on the main thread, so everything posted to it runs on
   * the main looper.
   */
  private Handler handler = new Handler();

  /**
   * Runs once per timer tick on the main thread, where t counts seconds from 0 to maxDuration - 1.
   * With maxDuration 300 and t 245, remains is 55, so a toast shows 0h4m5s recorded and 55 s left;
   * this repeats every 5 s during the last minute. At t 299, remains is 1, and the session stops
   * with code 3.
   */
  private void onRecordTick(Long t) throws Exception {
    int remains = (int) (maxDuration - t);
    if (remains > 0 && remains < 60 && remains % 5 == 0) {
      // Splits t into hours, minutes and seconds; for example, 3725 becomes 1, 2 and 5.
      int hour = (int) (t / 3600);
      int min = (int) (t % 3600 / 60);
      int sec = (int) (t % 60);
      ToastUtils.show(String.format(Locale.CHINESE, "当前已录制%d时%d分%d秒，剩余%d秒", hour, min, sec, remains));
    } else if (remains <= 1) {
      stopWithCode(3);
    }

    // binder回调
    // 通知录制页面
    int ms = elapsedSeconds();
    String formatTime = TimeUtils.toHourMinuteSecond(ms);
    if (recordHelper != null) recordHelper.updateTime(formatTime);
    try {
      if (callback != null) callback.onProgress(ms, formatTime);
    } catch (RemoteException e) {
      // A failed progress callback ends the session with code 11 and sends no report.
      handleRemoteError(e);
    }

    // 检测通知栏返回到其他页面
    screenReceiver.watchForeground(this,
      () -> stopWithCode(7),
      () -> {
      });
  }

  @SuppressLint("WrongConstant")
  private void startRecording(boolean recordAudio) {
    mediaRecorder = new MediaRecorder();
    String folderName = EvidBean.getEvidDirName(serverTime);
    File dirFile = new File(saveDir, folderName);
    dirFile.mkdirs();
    File file = new File(dirFile, String.format("sjlp%s.mp4",
      ConvertUtils.formatDate("yyyyMMddHHmmss", serverTime)));
    try {
      filePath = file.getPath();
      mediaRecorder = new MediaRecorder();

      // MediaRecorder needs a fixed order: sources first, then output format, then encoders and
      // sizes, then prepare. Moving these calls around makes it throw.
      if (recordAudio) {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      }
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      // maxDuration is in seconds, but MediaRecorder expects milliseconds.
      mediaRecorder.setMaxDuration(maxDuration * 1000);
      mediaRecorder.setOutputFile(filePath);
      mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
      mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

      if (recordAudio) {
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      }

      // 2 * 1024 * 1024 gives 2,097,152 bits per second.
      mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
      mediaRecorder.setVideoFrameRate(20);
      mediaRecorder.prepare();
    } catch (IOException e) {
      Logger.exception(e);
      // When prepare fails, the session ends with code 2 before any display is created or the
      // recorder is started.
      stopWithCode(2);
      return;
    }

    // Maps recorder info events to stop codes: unknown gives 6, maximum duration gives 3, maximum
    // file size gives 4.
    mediaRecorder.setOnInfoListener((mediaRecorder, what, extra) -> {
      Logger.info("mediarecorder info", what, extra);
      if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
        stopWithCode(6);
      } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        stopWithCode(3);
      } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
        stopWithCode(4);
      }
    });
    mediaRecorder.setOnErrorListener((mediaRecorder1, what, extra) -> {
      Logger.error("mediarecorder err", what, extra);
      // A dead media server gives stop code 5; every other recorder error gives 6.
      stopWithCode(what == MediaRecorder.MEDIA_ERROR_SERVER_DIED ? 5 : 6);
    });

    WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    window.getDefaultDisplay().getRealMetrics(metrics);

    // 截图ImageReader
    imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);

    // The recorder's display is a fixed 720x1280 at 160 dpi whatever the real screen size, and
    // AUTO_MIRROR makes it show the default display.
    screenDisplay = projection.createVirtualDisplay("Screen",
      VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_DENSITY, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
      mediaRecorder.getSurface(), null, null);
    // The second mirror uses the native resolution and density, so screenshots keep full detail.
    shotDisplay = projection.createVirtualDisplay("Shut",
      metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
      DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    recording = true;
    recordHelper = new RecordHelper(this);
    mediaRecorder.start();

    recordStartMillis = System.currentTimeMillis();
    // Emits 0 to maxDuration - 1, the first value immediately and then one each second, observed
    // on the main thread. With maxDuration 0 there are no ticks.
    timerDisposable = Observable.intervalRange(0, maxDuration, 0, 1,
      TimeUnit.SECONDS)
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(t -> onRecordTick(t));

    showCheckDialog(file.getParent());

    // 开始定位
    locationClient = new LocationHelper();
    // Each location fix replaces the stored address and coordinates, so the report holds the
    // latest fix taken before the stop.
    locationClient.start(App.getCurrentActivity(), new LocationHelper.LocationListener() {
      @Override
      public void onLocation(LocationHelper.LocationInfo info) {
        address = info.getAddress();
        latitude = info.getLatitude();
        longitude = info.getLongitude();
      }
    });
  }

  /**
   * Static so that listeners and other classes can end the session. Code 1 is not reported as a
   * failure, and code 10 only notifies the callback without stopping. Every other code notifies
   * onStop and then stops with a report.
   */
  public static void stopWithCode(int errCode) {
    if (instance == null) {
      Logger.warn("ScreenRecordService is null...");
      return;
    }
    try {
      if (instance.callback == null) {
        Logger.warn("ScreenRecordService.callback is null...");
      } else {
        instance.callback.onStop(errCode);
      }
    } catch (RemoteException e) {
      instance.handleRemoteError(e);
    }
    if (errCode != 1) {
      AppUtils.reportMessage(App.getInstance(), "screen fail. code : " + errCode);
    }
    if (errCode != 10) {
      instance.stopScreenRecord(true, errCode);
    }

  }

  private void showCheckDialog(String saveDir) {
    CheckDialog.ResultListener checkCallback = new CheckDialog.ResultListener() {
      @Override
      public void onResult(CheckDialog dialog, boolean result) {
        // A failed check ends the session with code 9 and no report, then deletes the whole
        // evidence folder if FileUtils.canDelete allows it.
        if (!result) {
          stopScreenRecord(false, 9);
          File dir = new File(filePath).getParentFile();
          if (FileUtils.canDelete(dir.getPath(), "delete dir-check-dialog-fail")) {
            FileUtils.delete(dir, true);
          }
        }
      }
    };
    Dialog dialog = new CheckDialog(getBaseContext(), saveDir, ignoreSim)
      .configure(instance.getStartTime(), checkCallback);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // The session continues only if it is still recording when the dialog closes; otherwise it
        // ends with code 9.
        if (hasTargetApp()) {
          try {
            if (callback != null) callback.onStart();
          } catch (RemoteException e) {
            AppUtils.reportError(ScreenRecordService.this, e);
          }
          ToastUtils.show("屏幕录制操作开始");
          AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
          // Sets music volume to half of its maximum; flag 1 is AudioManager.FLAG_SHOW_UI.
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
            1);
        } else {
          stopWithCode(9);
        }
      }
    });
    dialog.show();
  }

  /**
   * The callback parameter hides the field of the same name, and true means a JSON report is sent.
   * The timer is disposed first so that no further tick can re-enter a stop.
   */
  private void stopScreenRecord(boolean callback, int errorCode) {
    Logger.warn("screen stop ... code: " + errorCode);

    // 停止录屏时，要恢复音量
    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    // Restores music volume to a third of its maximum whatever its earlier level.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
      audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3,
      1);

    timerDisposable = RxUtils.dispose(timerDisposable);
    recording = false;
    if (recordHelper != null) recordHelper.release();
    if (mediaRecorder != null) {
      try {
        // stop throws IllegalStateException if the recorder never started; that exception is
        // logged so the release below still runs.
        mediaRecorder.stop();
      } catch (IllegalStateException e) {
        Logger.exception(e);
      }
      mediaRecorder.release();
      mediaRecorder = null;
      // The virtual displays are released only inside this branch, that is, only when a recorder
      // existed.
      if (screenDisplay != null) screenDisplay.release();
      if (shotDisplay != null) shotDisplay.release();
    }
    if (projection != null) {
      projection.stop();
    }
    projection = null;
    if (locationClient != null) {
      locationClient.stop();
    }
    if (callback) uploadReport(errorCode);

    // Because the service is bound, stopSelf destroys it only after clients have also unbound.
    stopSelf();
  }

  /**
   * Called after permission is granted; it is ignored if the service is not alive.
   */
  public static void startWithProjection(MediaProjection projection, boolean recordAudio) {
    if (instance == null) {
      return;
    }
    instance.projection = projection;
    instance.startRecording(recordAudio);
  }

  private void uploadReport(int errorCode) {
    // 正常停止也要生成json
    if (TextUtils.isEmpty(filePath)) return;
    File recordFile = new File(filePath);
    if (!recordFile.exists() || recordFile.length() == 0) return;

    Map data = new HashMap<>();
    data.put("file", filePath);
    data.put("fileSize", recordFile.length());
    data.put("name", recordFile.getName());
    data.put("startTime", getStartTime());
    // getRecordedDuration returns serverTime plus the video length in milliseconds, so this is the
    // end timestamp; for example, a 125000 ms video gives serverTime + 125000, normalized.
    data.put("endTime", TimeUtils.normalize(getRecordedDuration()));
    data.put("lon", longitude);
    data.put("lat", latitude);
    data.put("addr", address);
    data.put("array", recordHelper.items);
    // report.txt is expected next to the video, and its MD5 and size are included in the JSON sent
    // through onResult together with the stop code.
    File report = new File(recordFile.getParent(), "/report.txt");
    Map file = new ArrayMap<>();
    file.put("fileName", report.getName());
    file.put("md5", CryptoUtils.FileDigest.md5(report));
    file.put("fileSize", String.valueOf(report.length()));
    data.put("report", file);
    try {
      if (this.callback != null) callback.onResult(new Gson().toJson(data), errorCode);
    } catch (RemoteException e) {
      AppUtils.reportError(this, e);
    }
  }

  private int elapsedSeconds() {
    long now = System.currentTimeMillis();
    // Integer division rounds down, so 2999 ms reads as 2 seconds.
    return (int) ((now - recordStartMillis) / 1000);
  }

  /**
   * Falls back to serverTime, meaning zero length, when there is no path or the metadata cannot be
   * read.
   */
  private long getRecordedDuration() {
    if (TextUtils.isEmpty(filePath)) {
      return serverTime;
    }
    try {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(filePath);
      return serverTime + ConvertUtils.toInt(retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_DURATION
      ));
    } catch (Exception e) {
      AppUtils.reportError(this, e);
      return serverTime;
    }
  }

  private long getStartTime() {
    return serverTime;
  }

  private void handleRemoteError(RemoteException e) {
    AppUtils.reportError(this, e);
    stopScreenRecord(false, 11);
  }

  public static boolean isServiceRecording() {
    return instance != null && instance.hasTargetApp();
  }

  private boolean hasTargetApp() {
    try {
      // The call goes to the local binder's isRecording, so the result is just the recording flag.
      return binder.isRecording("com.t1559161567.jtd");
    } catch (RemoteException e) {
      return false;
    }
  }

  public void notifyStart() {
    if (callback == null) return;
    try {
      // Failures here and in notifyFileSize are only printed and do not stop the session, unlike
      // progress failures.
      callback.onNotifyStart();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void notifyFileSize(int size) {
    if (callback == null) {
      return;
    }
    try {
      callback.onFileSize(size);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    Logger.debug("ScreenRecordService onBind", this.toString());
    // Shows foreground notification id 1 on every bind.
    AppUtils.showForegroundNotification(this, 1, "录屏录制中");
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    screenReceiver = new ScreenReceiver(this);

  }

  @Override
  public void onDestroy() {
    Logger.debug("ScreenRecordService onDestroy", this.toString());
    super.onDestroy();
    // Destroying the service during an active session stops it with code 0 and still sends the
    // report.
    if (recording) {
      stopScreenRecord(true, 0);
    }
    callback = null;
    instance = null;
    unregisterReceiver(screenReceiver);
    stopForeground(true);
  }

  /**
   * Requires filePath to be set, so it is only valid after startRecording. The name is the video's
   * directory plus serverTime shifted by the local time elapsed since recording began; a capture
   * 4500 ms after the start gets serverTime + 4500, formatted down to milliseconds.
   */
  public File getScreenshotFile(long sysTime) {
    // 截图存放在视频同目录，按截图时刻命名
    int i = filePath.lastIndexOf('/') + 1;
    long rsTime = sysTime - recordStartMillis + serverTime;
    String filename = String.format("%s%s.jpg", filePath.substring(0, i),
      ConvertUtils.formatDate("yyyyMMddHHmmssSSS", rsTime));
    return new File(filename);
  }
}

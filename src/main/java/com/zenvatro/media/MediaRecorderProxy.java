/*
 * Records a VirtualDisplay into the file at filePath along one of two paths chosen by the
 * userCodecScreen flag: a framework MediaRecorder writing H.264 (plus microphone AAC when audio is
 * asked for) in a 3GPP container, or a ScreenRecorder built from video and audio encoder configs.
 * prepare sizes the bit rate, builds the chosen path and points the display at it; start and stop
 * branch on the same flag, so they must follow prepare on the same instance. Failures from either
 * path become small integer codes passed to the one registered OnErrorListener. Static helpers set
 * the music volume and derive an even recording size.
 */
package com.zenvatro.media;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenvatro.log.Logger;
import com.meituan.flutter_logan.FlutterLoganPlugin;

import java.io.IOException;

public class MediaRecorderProxy {
    /**
     * Created in prepareMediaRecord; start and stop use it on the MediaRecorder path, so calling
     * them before prepare fails.
     */
    private MediaRecorder mediaRecorder;
    private String filePath;
    /**
     * Seconds; multiplied by 1000 for setMaxDuration, so values above about 2,147,483 overflow the
     * int.
     */
    private int maxRecordSecondTime;
    /**
     * These codes reach the listener only through recordFail, as the what argument, with extra 0
     * and a null recorder.
     */
    private static final int ERR_DURATION = 3;
    private static final int ERR_MAX_SIZE = 4;
    private static final int ERR_STOP_AUTO = 5;//其他导致的强制停止录制
    private static final int ERR_UNKOWN = 6; //MediaRecorder 无限制错误
    private static final int LOW_MEMORY = 12;
    private static final int SCREEN_Err = 11;
    private int WIDTH;
    private int HEIGHT;
    private ScreenRecorder screenRecorder;
    private boolean userCodecScreen = false;

    public MediaRecorderProxy(int width, int height, String filePath, int secondTime) {
        this.filePath = filePath;
        this.maxRecordSecondTime = secondTime;
        this.WIDTH = width;
        this.HEIGHT = height;
    }


    /**
     * 与{@link android.media.MediaRecorder.OnErrorListener}一致
     */
    private MediaRecorder.OnErrorListener onErrorListener;

    /**
     * Returns this so it can be chained after the constructor; only the last listener is kept, and
     * null silences recordFail.
     */
    public MediaRecorderProxy setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        onErrorListener = listener;
        return this;
    }

    private boolean userCodeScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return false;
    }

    public void prepare(boolean hasAudio, VirtualDisplay virtualDisplay) throws IOException {
        userCodecScreen = false;
        // Bit rate is width × height × factor: for 720×1280 that is 921,600 bps on API 30 and
        // above, and 4,608,000 bps below.
        int factorSize = userCodeScreen() ? 1 : 5;
        int videoMaxFrameRate = 20;
        int videoMaxWidth = WIDTH;
        int videoMaxHeight = HEIGHT;
        int bitRateRecorder = videoMaxWidth * videoMaxHeight * factorSize;
        Logger.w(bitRateRecorder, videoMaxFrameRate, videoMaxWidth, videoMaxHeight);
        if (userCodecScreen) {
            prepareCloudPhone(hasAudio, virtualDisplay, bitRateRecorder, videoMaxFrameRate);
        } else {
            prepareMediaRecord(hasAudio, virtualDisplay, bitRateRecorder, videoMaxFrameRate);
        }
    }

    private void prepareMediaRecord(boolean hasAudio, VirtualDisplay virtualDisplay, int bitRateRecorder, int videoMaxFrameRate) throws IOException {
        mediaRecorder = new MediaRecorder();
        // Both audio calls are skipped without audio, so the file holds only video; sources must
        // be set before setOutputFormat.
        if (hasAudio) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // Milliseconds; reaching the limit fires the info listener below, which reports
        // ERR_DURATION.
        mediaRecorder.setMaxDuration(maxRecordSecondTime * 1000);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setVideoSize(WIDTH, HEIGHT);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (hasAudio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncodingBitRate(bitRateRecorder);

        //设置录制的视频帧率。注意：这一行代码必须放在提供的源和封装之后，否则报错。
        mediaRecorder.setVideoFrameRate(videoMaxFrameRate);
        // prepare must run before getSurface; handing that surface to the virtual display makes
        // the mirrored screen the video input.
        mediaRecorder.prepare();
        virtualDisplay.setSurface(mediaRecorder.getSurface());
        FlutterLoganPlugin.w("width:" + WIDTH + ",height:" + HEIGHT + ",rate:" + bitRateRecorder + ",frame:" + videoMaxFrameRate + ",time:" + maxRecordSecondTime, 2);
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            String errMSW = "MediaRecorder Info Listener " + what + extra;
            Logger.i(errMSW);
            FlutterLoganPlugin.w(errMSW, 1);
            int failType;
            // Any info code other than the three listed returns early and is only logged.
            switch (what) {
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    failType = ERR_DURATION;
                    break;

                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    failType = ERR_MAX_SIZE;
                    break;

                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                    failType = ERR_UNKOWN;
                    break;

                default:
                    return;
            }

            recordFail(failType);
        });

        /**
         * 设置录屏异常统计错误监听
         */
        mediaRecorder.setOnErrorListener((mr, what, extra) -> {
            String errMSW = "MediaRecorder Err Listener " + what + extra;
            Logger.i(errMSW);
            FlutterLoganPlugin.w(errMSW, 1);
            if (MediaRecorder.MEDIA_ERROR_SERVER_DIED == what) {
                //设备资源被强制回收
                recordFail(ERR_STOP_AUTO);
            } else {
                recordFail(ERR_UNKOWN);
            }
        });
    }

    /**
     * Builds the ScreenRecorder without starting it; codec names come from the device's regular
     * codec list, or the fixed names passed in.
     */
    private void prepareCloudPhone(boolean hasAudio, VirtualDisplay virtualDisplay, int bitRateRecorder, int videoMaxFrameRate) {
        MediaCodecInfo[] mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        VideoEncodeConfig video = new VideoEncodeConfig(WIDTH, HEIGHT, bitRateRecorder, videoMaxFrameRate, 15, null, MediaFormat.MIMETYPE_VIDEO_AVC, null);
        String videoCodecName = getCodeName(mcl, MediaFormat.MIMETYPE_VIDEO_AVC, "OMX.google.h264.encoder", video);

        String audioCodecName = getCodeName(mcl, MediaFormat.MIMETYPE_AUDIO_AAC, "OMX.google.aac.encoder", null);

        // Assigned only after the lookup because the same config is used inside getCodeName to
        // validate candidate names.
        video.codecName = videoCodecName;
        AudioEncodeConfig audio = hasAudio ? new AudioEncodeConfig(
                audioCodecName, MediaFormat.MIMETYPE_AUDIO_AAC,
                80000, 44100, 1, 1) : null;
        screenRecorder = new ScreenRecorder(video, audio, virtualDisplay, filePath);
        screenRecorder.setCallback(new ScreenRecorder.Callback() {
            @Override
            public void onStop(Throwable error) {
                // A null error is a normal stop and is not reported; a MediaCodec.CodecException
                // maps to LOW_MEMORY (12), anything else to SCREEN_Err (11).
                if (null != error) {
                    FlutterLoganPlugin.w(Logger.getStackTraceString(error), 2);
                    boolean memoryE = error instanceof MediaCodec.CodecException;
                    recordFail(memoryE ? LOW_MEMORY : SCREEN_Err);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRecording(long presentationTimeUs) {

            }
        });
    }


    /**
     * Returns the first encoder listing mimAvc, compared case-insensitively, that also passes
     * video.checkMediaCodecName; with a null video the first match wins unchecked. If none
     * qualifies, mimH26l comes back as given.
     */
    private String getCodeName(MediaCodecInfo[] mcl, String mimAvc, String mimH26l, VideoEncodeConfig video) {
        String videoCodecName;
        videoCodecName = mimH26l;
        for (MediaCodecInfo mci : mcl) {
            if (mci.isEncoder()) {
                String[] type = mci.getSupportedTypes();
                for (String aType : type) {
                    if (aType.equalsIgnoreCase(mimAvc)) {
                        if (video == null) {
                            return mci.getName();
                        }
                        boolean isValid = video.checkMediaCodecName(mci.getName());
                        Logger.i(mci.getName(), mci.getSupportedTypes(), isValid);

                        if (isValid) {
                            videoCodecName = mci.getName();
                            return videoCodecName;
                        }
                    }
                }
            }
        }
        return videoCodecName;
    }

    public void start() {
        if (userCodecScreen) {
            screenRecorder.start();
        } else {
            mediaRecorder.start();
        }
    }

    public void stop() {
        // quit is followed by an 800 ms sleep that blocks the caller; an interrupt ends the wait
        // early and leaves the interrupt status cleared.
        if (userCodecScreen) {
            screenRecorder.quit();
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
            }
            return;
        }
        try {
            // Listeners are detached first so anything raised while stopping does not reach
            // recordFail.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.stop();
            mediaRecorder.reset();
        } catch (Exception e) {
            Logger.w("ScreenRecordService stop fail...");
        }
        mediaRecorder.release();
    }

    /**
     * Sends a null MediaRecorder and extra 0, so the listener must not rely on either argument.
     */
    private void recordFail(int type) {
        if (null != onErrorListener) {
            onErrorListener.onError(null, type, 0);
        }
    }

    public static void resetVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A third of the maximum, by integer division: a maximum of 15 gives 5; FLAG_SHOW_UI shows
        // the volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, AudioManager.FLAG_SHOW_UI);
    }

    public static void changeVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half the maximum, rounded down: 15 gives 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume / 2, AudioManager.FLAG_SHOW_UI);
    }

    public static int[] calculeResolution(DisplayMetrics dm) {
        int[] resolution = new int[2];
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Logger.w("before: ", width, height);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // 保持屏幕原始分辨率
        } else {
            double scale = 1280.0;
            //高密度屏幕使用1920作为长边录制
            float WIDTH_FLOAT = dm.scaledDensity;
            // The short side is divided by the same long-side ratio and truncated. Example:
            // 1080×2400 at density 2.75 gives ratio 2400/1280 = 1.875, so 576×1280; small screens
            // scale up, 480×800 becoming 768×1280.
            scale = WIDTH_FLOAT >= 3.0f ? 1920D : 1280d;
            if (dm.widthPixels > dm.heightPixels) {
                double areaWidth = scale;
                scale = dm.widthPixels / scale;
                width = (int) areaWidth;
                height = (int) (dm.heightPixels / scale);
            } else {
                double areaHeight = scale;
                scale = dm.heightPixels / scale;
                width = (int) (dm.widthPixels / scale);
                height = (int) areaHeight;
            }
        }
        // Odd sizes grow by one to become even, so 575 becomes 576; even sizes are unchanged.
        width += (width % 2);
        height += (height % 2);
        Logger.w("after: ", width, height);
        resolution[0] = width;
        resolution[1] = height;

        return resolution;
    }
}

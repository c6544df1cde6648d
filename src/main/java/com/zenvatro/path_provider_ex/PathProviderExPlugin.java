/*
 * Answers calls on the "com.zenvatro/path_provider" method channel with app and shared-storage
 * paths, storage space figures, image thumbnails, media metadata and a few system actions. Engine
 * attachment creates the channel and keeps the application context. Activity attachment records
 * the binding and registers this object for activity and permission results, which it forwards to
 * a lazily built FilePermissionHandler. Calls that read files or decode media run on AppExecutors'
 * io or compute executors and post their reply back through the main thread; the others reply
 * inline. The external sdcard path and APK install calls fail with code "-1" while no activity is
 * attached.
 */
package com.zenvatro.path_provider_ex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvatro.AppExecutors;
import com.zenvatro.MediaMetadataRetrieverProxy;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件操作处理类
 */
public class PathProviderExPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware,
        PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    /**
     * Created in onAttachedToEngine; onDetachedFromEngine removes its handler but keeps the
     * object.
     */
    private MethodChannel channel;
    /**
     * Application context from the engine binding, set to null on engine detach; most channel
     * cases read it, so they depend on the engine being attached.
     */
    private Context context;
    /**
     * Set on attach and reattach; used by environmentCheck and to post the sdcard permission
     * request onto the UI thread.
     */
    private Activity activity;

    /**
     * Non-null only between activity attach and detach; getFilePermissionHandler treats null here
     * as no activity being available.
     */
    private ActivityPluginBinding pluginBinding;

    /**
     * Cached handler, reused while the activity stays the same; it is also the target that
     * activity and permission results are forwarded to.
     */
    private FilePermissionHandler filePermissionHandler;

    /**
     * The activity the cached handler was built for, compared by identity to decide whether the
     * handler can be reused.
     */
    private Activity filePermissionActivity;

    /**
     * Uses the application context instead of an activity, so path queries can be answered before
     * any activity is attached.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.zenvatro/path_provider");
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    /**
     * Both listeners are registered so that results delivered to the activity reach the permission
     * handler through the two forwarding methods below.
     */
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        pluginBinding = binding;
        activity = binding.getActivity();

        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
    }

    /**
     * Clearing pluginBinding makes getFilePermissionHandler return null, so later sdcard and
     * install calls report "-1"; the activity field and cached handler are left as they are.
     */
    @Override
    public void onDetachedFromActivity() {
        if (pluginBinding != null) {
            pluginBinding.removeActivityResultListener(this);
            pluginBinding.removeRequestPermissionsResultListener(this);
        }
        pluginBinding = null;
    }

    /**
     * Returning false when no handler exists tells the Flutter embedding this listener did not
     * consume the result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FilePermissionHandler permissionHandler = filePermissionHandler;
        if (permissionHandler == null) {
            return false;
        }

        return permissionHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same forwarding rule as onActivityResult: without a handler the permission result is left
     * for other listeners.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FilePermissionHandler permissionHandler = filePermissionHandler;
        if (permissionHandler == null) {
            return false;
        }

        return permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After a configuration change the binding usually carries a new activity, so the next
     * getFilePermissionHandler call builds a fresh handler for it.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        pluginBinding = binding;
        activity = binding.getActivity();

        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
    }

    /**
     * Leaves the binding and listeners untouched; onReattachedToActivityForConfigChanges then
     * replaces pluginBinding and activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Dispatches on the method name; unknown names fall through to notImplemented.
        switch (call.method) {
            case "environmentCheck": {
                // The check runs on the io executor, and the reply is posted to the main thread
                // because Flutter expects method results on the platform thread.
                AppExecutors.getInstance().io().execute(() -> {
                    final int resultCode = new SecureCheck().checkPhoneSecure(activity);
                    AppExecutors.getInstance().mainThread().post(() -> result.success(resultCode));
                });
                break;
            }
            case "getApplicationDocumentsDirectory": {
                result.success(PathUtils.getDataDirectory(context));
                break;
            }
            case "getApplicationSupportDirectory": {
                result.success(PathUtils.getFilesDir(context));
                break;
            }
            case "getStorageDirectory": {
                // getExternalFilesDir can return null when shared storage is unavailable; that
                // case is answered with null instead of a path.
                final File externalFilesDir = context.getExternalFilesDir(null);
                result.success(externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null);
                break;
            }
            case "getExternalStorageDirectories": {
                // The Dart side sends an index: for example type 5 maps to the pictures directory.
                // An index outside 0 to 9 makes androidType throw, and nothing here catches it.
                // The reply is a list holding one path.
                Integer type = call.argument("type");
                String androidType = androidType(type);
                List<String> paths = new ArrayList<>();
                paths.add(Environment.getExternalStoragePublicDirectory(androidType).toString());
                result.success(paths);
                break;
            }
            case "getExternalCacheDirectories":
                // One entry per external cache volume, with volumes that returned null left out.
                result.success(getPathProviderExternalCacheDirectories());
                break;
            case "getLibraryDirectory": {
                final String path = call.argument("name");
                // getDatabasePath resolves "name" to a file path inside the app's database
                // directory, so the reply is the path of that named file.
                final File databasePath = context.getDatabasePath(path);
                result.success(databasePath.getAbsolutePath());
            }
            break;
            case "getTemporaryDirectory": {
                result.success(context.getCacheDir().getPath());
                break;
            }
            case "getDownloadsDirectory": {
                result.success(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
                break;
            }
            // Answered in bytes; 0 when shared storage is not mounted.
            case "getAvailableSize": {
                result.success(getStorageSize());
                break;
            }
            // Answered as a whole percent; 0 when shared storage is not mounted.
            case "getAvailableStoragePercent": {
                result.success(getAvailableStoragePercent());
                break;
            }
            case "getExternalSdcardPath": {
                // A null handler means no activity binding; the error message says the activity is
                // not yet initialised.
                final FilePermissionHandler permissionHandler = getFilePermissionHandler();
                if (permissionHandler == null) {
                    result.error("-1", "activity尚未初始化", null);
                    return;
                }
                // The request is started on the UI thread, and the channel is answered from its
                // callback: on success with the root of external storage, on failure with the
                // handler's own code and message.
                activity.runOnUiThread(() -> permissionHandler.request(new FilePermissionHandler.OnPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        result.success(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        result.error(errorCode, errorMsg, null);
                    }
                }));

                break;
            }
            case "installApp": {
                // Here the call's arguments are the APK path itself rather than a map. The reply
                // only reports whether a handler existed to start the install, not how the install
                // ended.
                final String apkPath = call.arguments.toString();
                if (installApk(apkPath)) {
                    result.success(true);
                } else {
                    result.error("-1", "activity尚未初始化", null);
                }
                break;
            }
            case "mediaScanner": {
                final String path = call.arguments.toString();
                // Starts a media scan of the single path, with no mime type and no completion
                // listener.
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                break;
            }
            case "thumbnailImage": {
                final String path = call.argument("path");
                final String thumbPath = call.argument("thumbPath");
                // Width and height are unboxed from the argument map. Decoding and compressing run
                // on the compute executor, and only a true or false reply comes back.
                final int targetWidth = call.argument("width");
                final int targetHeight = call.argument("height");
                AppExecutors.getInstance().compute().execute(() -> {
                    boolean success = generateImageThumb(path, thumbPath, targetWidth, targetHeight);
                    AppExecutors.getInstance().mainThread().post(() -> result.success(success));
                });
                break;
            }
            case "getVideoDuration": {
                final String videoPath = call.argument("path");
                // Exceptions become error "-10003"; an empty path or a missing file does not throw
                // and is answered with 0.
                AppExecutors.getInstance().io().execute(() -> {
                    try {
                        final int duration = getVideoDuration(videoPath);
                        AppExecutors.getInstance().mainThread().post(() -> result.success(duration));
                    } catch (Exception e) {
                        AppExecutors.getInstance().mainThread().post(() -> result.error("-10003", e.getMessage(), null));
                    }
                });
                break;
            }
            case "exifInfo": {
                // The arguments are the file path; a null map, produced when reading fails, is
                // sent back as a null reply.
                final String path = call.arguments.toString();
                AppExecutors.getInstance().io().execute(() -> {
                    final Map<String, Object> map = getExifInfoByFile(context, path);
                    AppExecutors.getInstance().mainThread().post(() -> result.success(map));
                });
                break;
            }
            case "nativeImageCachePath": {
                final String name = call.argument("name");
                final String type = call.argument("type");
                // Only a Boolean true enables the cache; an absent or null flag counts as false.
                final boolean useCache = Boolean.TRUE.equals(call.argument("useCache"));
                // The cache file name is built from the resource name alone, so the same name with
                // a different type resolves to the same file.
                final File cacheFile = new File(context.getFilesDir(), "cache_" + name);
                if (useCache && cacheFile.exists()) {
                    result.success(cacheFile.getAbsolutePath());
                    return;
                }
                final Resources resources = context.getResources();
                // getIdentifier returns 0 when no resource with that name and type exists in this
                // package, which is reported as "-10004".
                final int resId = resources.getIdentifier(name, type, context.getPackageName());
                if (resId == 0) {
                    result.error("-10004", "resource not found: " + name, null);
                    return;
                }
                AppExecutors.getInstance().io().execute(() -> {
                    // The bitmap is decoded and written as PNG off the main thread. saveBitmap
                    // recycles it, and it returns false, which becomes a "-10004" error, when
                    // decoding gave null.
                    final Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
                    if (saveBitmap(Bitmap.CompressFormat.PNG, bitmap, 100, cacheFile)) {
                        AppExecutors.getInstance().mainThread().post(() -> result.success(cacheFile.getAbsolutePath()));
                    } else {
                        AppExecutors.getInstance().mainThread().post(() -> result.error("-10004", "bitmap保存失败", null));
                    }
                });

                break;
            }
            case "openAdbUI": {
                // Opens the system developer options screen. NEW_TASK is needed because the
                // activity is started from the application context, not from an activity.
                final Intent dIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果activity没有在栈里面，自动压栈
                context.startActivity(dIntent);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Returns true as soon as the handler is asked to install, so true means an activity was
     * available, not that installation succeeded.
     */
    public boolean installApk(final String apkPath) {
        final FilePermissionHandler permissionHandler = getFilePermissionHandler();
        if (permissionHandler == null) {
            return false;
        }
        permissionHandler.installApp(apkPath);
        return true;
    }

    /**
     * Returns the duration in milliseconds as reported by the retriever. An empty path, a missing
     * file, missing metadata or any exception (including a duration string that Integer.parseInt
     * rejects) all yield 0. The retriever is released in finally on every path, and a failure to
     * release is only logged.
     */
    public static int getVideoDuration(final String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Utils.Log("VideoDuration: Video path is null", null);
            return 0;
        }
        if (!new File(videoPath).exists()) {
            Utils.Log("VideoDuration: Video path not found", null);
            return 0;
        }
        int duration = 0;
        final MediaMetadataRetrieverProxy mmr = new MediaMetadataRetrieverProxy();
        try {
            mmr.setDataSource(videoPath);
            String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(dur)) {
                Utils.Log("VideoDuration: Video path=" + videoPath + ",Duration=" + dur, null);
            } else {
                duration = Integer.parseInt(dur);
            }

        } catch (Exception ex) {
            Utils.Log("VideoDuration", ex);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                Utils.Log("VideoDuration: release error", e);
            }
        }
        return duration;
    }

    /**
     * Collects the absolute path of each external cache directory, skipping null entries, which
     * stand for volumes that are currently unavailable.
     */
    private List<String> getPathProviderExternalCacheDirectories() {
        final List<String> paths = new ArrayList<>();
        for (File file : context.getExternalCacheDirs()) {
            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Same collection rule as the cache directories, but for the app-specific files directories of
     * the given type on each volume.
     */
    private List<String> getPathProviderExternalStorageDirectories(final String type) {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs(type)) {
            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Maps the index passed from Dart to an Environment directory type.
     */
    String androidType(final Integer index) throws IllegalArgumentException {
        // A null index returns a null type instead of throwing; indexes 0 to 9 map in order, and
        // every other value throws.
        if (index == null) {
            return null;
        }
        switch (index) {
            case 0:
                return Environment.DIRECTORY_MUSIC;
            case 1:
                return Environment.DIRECTORY_PODCASTS;
            case 2:
                return Environment.DIRECTORY_RINGTONES;
            case 3:
                return Environment.DIRECTORY_ALARMS;
            case 4:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case 5:
                return Environment.DIRECTORY_PICTURES;
            case 6:
                return Environment.DIRECTORY_MOVIES;
            case 7:
                return Environment.DIRECTORY_DOWNLOADS;
            case 8:
                return Environment.DIRECTORY_DCIM;
            case 9:
                return Environment.DIRECTORY_DOCUMENTS;
            default:
                throw new IllegalArgumentException("Unknown index: " + index);
        }
    }

    /**
     * Free space is available blocks times block size, computed in long: for example 1,000,000
     * blocks of 4096 bytes give 4,096,000,000 bytes, which would not fit in an int.
     */
    private long getStorageSize() {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        }
        final File dir = Environment.getExternalStorageDirectory();
        final StatFs statFs = new StatFs(dir.getPath());
        final long blockSize = statFs.getBlockSizeLong();
        final long availableBlocks = statFs.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Multiplying before dividing keeps the integer result accurate, and integer division rounds
     * down: 2,500 free of 10,000 blocks gives 25, and 99 free of 10,000 gives 0.
     */
    public static int getAvailableStoragePercent() {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        }
        final File dir = Environment.getExternalStorageDirectory();
        final StatFs statFs = new StatFs(dir.getPath());
        final long totalBlocks = statFs.getBlockCountLong();
        final long availableBlocks = statFs.getAvailableBlocksLong();
        return (int) ((availableBlocks * 100) / totalBlocks);
    }

    /**
     * After this, context is null, so any channel case that reads it can no longer be answered.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        context = null;
    }

    /**
     * The handler is created lazily from the activity of the current binding and then reused
     * across calls while that activity stays the same. It returns null while no activity is
     * attached, and callers report that as an
     * error.
     */
    private FilePermissionHandler getFilePermissionHandler() {
        if (pluginBinding == null) {
            return null;
        }
        final Activity activity = pluginBinding.getActivity();
        // Identity comparison: the cached handler is reused only for the exact same activity
        // instance.
        if (filePermissionHandler != null && filePermissionActivity == activity) {
            return filePermissionHandler;
        }
        if (filePermissionActivity != activity || filePermissionHandler == null) {
            // Replacing the handler also changes where forwarded activity and permission results
            // go, since both forwarders read this field.
            filePermissionHandler = new FilePermissionHandler(activity);
            filePermissionActivity = activity;
        }
        return filePermissionHandler;
    }

    /**
     * Returns false for a null bitmap without creating any file. Parent directories are created
     * before writing. The result is true once compress returns without throwing, whatever compress
     * itself returns. The bitmap is recycled on every non-null path, so callers must not use it
     * afterwards. An error while closing the stream is ignored.
     */
    private static boolean saveBitmap(Bitmap.CompressFormat format, final Bitmap bm, final int quality, final File file) {
        if (bm == null) {
            return false;
        }
        boolean result = false;
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(format, quality, out);
            result = true;
        } catch (Throwable e) {
            Utils.Log("saveBitmap", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            bm.recycle();
        }
        return result;
    }

    /**
     * The text after the last dot picks the branch; when the path has no dot, lastIndexOf gives -1
     * and the whole path is tested. Video values are the retriever's strings, while image width
     * and height are ints. Any exception is logged and the method returns null instead of a
     * partial map.
     */
    public static Map<String, Object> getExifInfoByFile(Context context, String path) {
        Map<String, Object> map = new HashMap<>();
        try {
            final int index = path.lastIndexOf('.');
            boolean isVideo = Utils.isVideo(path.substring(index + 1));
            if (isVideo) {
                final MediaMetadataRetrieverProxy retrieverProxy = new MediaMetadataRetrieverProxy();
                try {
                    retrieverProxy.setDataSource(path);
                    //时长
                    String duration = retrieverProxy.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);

                    String time = retrieverProxy.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DATE);

                    //宽度
                    String width = retrieverProxy.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    //高度
                    String height = retrieverProxy.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    //获取经纬度信息
                    String location = retrieverProxy.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_LOCATION);

                    // Index 0 of the result is taken as latitude and index 1 as longitude.
                    final double[] gps = Utils.transferVideoGps(location);

                    map.put("width", width);
                    map.put("height", height);
                    map.put("duration", duration);
                    map.put("time", Utils.formatMediaDate(time));
                    map.put("latitude", gps[0]);
                    map.put("longitude", gps[1]);
                } finally {
                    try {
                        retrieverProxy.release();
                    } catch (Exception e) {
                        Utils.Log("getExifInfoByFile: release error", e);
                    }
                }
            } else {
                final ExifInterface exifInterface = new ExifInterface(path);
                final String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                final String lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // With normal or 180° orientation the stored width and height are kept. Any other
                // orientation value swaps them: a 4000x3000 image tagged ROTATE_90 is reported as
                // width 3000 and height 4000.
                boolean reverse = false;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        reverse = true;
                        break;
                }
                // An EXIF date time has the form "YYYY:MM:DD HH:MM:SS". Replacing only the first
                // two colons gives "YYYY-MM-DD HH:MM:SS" and keeps the time colons.
                if (!TextUtils.isEmpty(time)) {
                    time = time.replaceFirst(":", "-");
                    time = time.replaceFirst(":", "-");
                }
                map.put("latitude", Utils.formatGps(lat));
                map.put("longitude", Utils.formatGps(lng));
                map.put("time", time);
                map.put("width", reverse ? width : height);
                map.put("height", reverse ? height : width);
            }
            return map;
        } catch (Exception e) {
            Utils.Log("getExifInfoByFile", e);
        }
        return null;
    }

    /**
     * 根据指定宽高生成缩略图,当传递的宽高大于了实际图片的宽高,那么缩略图宽高等于原始图片宽高
     */
    public boolean generateImageThumb(final String inFile, final String outFile, final int dstWidth, final int dstHeight) {
        // The first decode pass only reads the image size into outWidth and outHeight. Equal
        // default input and target densities keep the decoder from rescaling for screen density.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inScreenDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        BitmapFactory.decodeFile(inFile, options);
        int targetWidth = options.outWidth;
        int targetHeight = options.outHeight;
        // Integer division: 4000 / 400 = 10 and 3000 / 400 = 7, while a 300-pixel side against 400
        // gives 0.
        int widthRatio = targetWidth / dstWidth;
        int heightRatio = targetHeight / dstHeight;
        int inSampleSize = 1;
        // A ratio is used only when both ratios are at least 1, meaning the source is at least as
        // large as the target on both axes. When the two ratios are equal, the first branch takes
        // that shared ratio. So 4000x3000 against 400x400 picks 10 and decodes about
        // 400x300. A source smaller than the target on either axis is decoded at full size.
        if (widthRatio >= 1 && heightRatio >= widthRatio) {
            inSampleSize = heightRatio;
        } else if (widthRatio > heightRatio && heightRatio >= 1) {
            inSampleSize = widthRatio;
        }
        // The second pass decodes pixels, reusing the same options with the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap temp = BitmapFactory.decodeFile(inFile, options);
        //判断图片是否旋转,若旋转需做旋转处理
        int rotate = readPictureDegree(inFile);
        // readPictureDegree returns a positive value only for 90, 180 and 270, so other
        // orientations are saved unrotated.
        if (rotate > 0) {
            temp = rotatingImageView(rotate, temp);
        }
        final File file = new File(outFile);
        // Written as JPEG at quality 60. If decoding returned null and no rotation applied,
        // saveBitmap returns false and no thumbnail is written.
        return saveBitmap(Bitmap.CompressFormat.JPEG, temp, 60, file);
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    private int readPictureDegree(String path) {
        // Only the three plain rotation tags map to angles. Mirrored or other orientation values
        // and an unreadable file all return 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            Utils.Log("readPictureDegree", e);
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param angle  被旋转角度
     * @param bitmap 图片对象
     * @return 旋转后的图片
     */
    private Bitmap rotatingImageView(int angle, Bitmap bitmap) {
        // Ownership of the input bitmap moves to this method: it is recycled when a new bitmap is
        // produced, so callers must use only the returned one.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance when the matrix changes nothing, and recycling
        // it then would invalidate the result being returned.
        if (returnBm != bitmap) {
            bitmap.recycle();
        }
        return returnBm;
    }
}

package common.core.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * 设备定位：用系统 LocationManager 取经纬度，Geocoder 反查地址。
 * <p>
 * start 开始持续定位（每次得到新位置回调一次），requestLocation 只取一次；getLocation 随时返回最近一次位置
 * （尚未定位时经纬度为 0、地址为空）。坐标系默认 WGS84，setMapType 可改为国测局 GCJ02 或百度 BD09。
 */
public class LocationHelper {

    public static final int MAP_TYPE_GCJ02 = 0;
    public static final int MAP_TYPE_WGS84 = 1;
    public static final int MAP_TYPE_BD09LL = 2;

    /** start 的返回值 */
    public static final int LOCATE_START = 0;
    public static final int LOCATE_DISABLED = 1;
    public static final int LOCATE_NO_PERMISSION = 2;

    /** 打开系统定位设置页的请求码 */
    public static final int REQUEST_LOCATION_SETTINGS = 3000;

    private static final long MIN_INTERVAL_MS = 3000;

    private static volatile int mapType = MAP_TYPE_WGS84;

    /**
     * 每次得到位置时回调（主线程）
     */
    public interface LocationCallback {
        void onLocationResult(LocationInfo location);
    }

    /**
     * 旧版回调名：实现 onLocation 即可
     */
    public interface LocationListener extends LocationCallback {
        void onLocation(LocationInfo info);

        @Override
        default void onLocationResult(LocationInfo location) {
            onLocation(location);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private android.location.LocationListener systemListener;
    private LocationCallback callback;
    private boolean singleShot;
    private boolean locating;
    private volatile LocationInfo lastInfo = new LocationInfo();
    private String tipsTitle = "定位服务未开启";
    private String tipsContent = "请在系统设置中开启定位服务，以便记录当前位置。";
    private AlertDialog tipsDialog;
    private Context context;

    /**
     * 坐标系：0 GCJ02，1 WGS84，2 BD09。之后得到的位置按此坐标系给出。
     */
    public static void setMapType(int type) {
        if (type == MAP_TYPE_GCJ02 || type == MAP_TYPE_WGS84 || type == MAP_TYPE_BD09LL) {
            mapType = type;
        }
    }

    /**
     * 定位服务未开启时提示框的标题和内容
     */
    public LocationHelper setTips(String title, String content) {
        this.tipsTitle = title;
        this.tipsContent = content;
        return this;
    }

    public int start(Activity activity) {
        return start(activity, null);
    }

    /**
     * 开始持续定位。返回 0 表示已开始；1 定位服务关闭（已提示去设置）；2 没有定位权限或参数为空。
     */
    public int start(Activity activity, LocationCallback callback) {
        return begin(activity, callback, false);
    }

    /**
     * 只取一次位置，得到后自动停止
     */
    public int requestLocation(Context context, LocationCallback callback) {
        return begin(context, callback, true);
    }

    /**
     * 开始定位；定位服务未开启时弹框引导用户去设置
     */
    public void show(Activity activity) {
        start(activity);
    }

    public boolean isLocating() {
        return locating;
    }

    /**
     * 最近一次位置，从不为 null
     */
    public LocationInfo getLocation() {
        return lastInfo;
    }

    public LocationInfo getLocationInfo() {
        return getLocation();
    }

    /**
     * 从系统定位设置页返回后重新开始定位
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS || activity == null) {
            return;
        }
        if (isProviderEnabled(activity)) {
            begin(activity, callback, singleShot);
        }
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        locating = false;
        if (locationManager != null && systemListener != null) {
            try {
                locationManager.removeUpdates(systemListener);
            } catch (RuntimeException ignore) {
            }
        }
        systemListener = null;
    }

    public void dismiss() {
        stop();
        if (tipsDialog != null && tipsDialog.isShowing()) {
            try {
                tipsDialog.dismiss();
            } catch (RuntimeException ignore) {
            }
        }
        tipsDialog = null;
    }

    public void destroy() {
        dismiss();
        callback = null;
        context = null;
    }

    // ------------------------------------------------------------------

    @SuppressLint("MissingPermission")
    private int begin(Context ctx, LocationCallback cb, boolean once) {
        if (ctx == null) {
            return LOCATE_NO_PERMISSION;
        }
        stop();
        this.context = ctx;
        this.callback = cb;
        this.singleShot = once;
        if (!hasPermission(ctx)) {
            return LOCATE_NO_PERMISSION;
        }
        locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return LOCATE_DISABLED;
        }
        if (!isProviderEnabled(ctx)) {
            showTips(ctx);
            return LOCATE_DISABLED;
        }
        locating = true;
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException ignore) {
            }
        }
        systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_INTERVAL_MS, 0f, systemListener, Looper.getMainLooper());
                }
            } catch (RuntimeException ignore) {
            }
        }
        if (best != null) {
            onFix(best);
        }
        return LOCATE_START;
    }

    private void onFix(Location location) {
        final int type = mapType;
        double[] p = convert(location.getLatitude(), location.getLongitude(), type);
        final LocationInfo info = new LocationInfo(p[0], p[1], type, lastInfo.address, lastInfo.cityCode);
        lastInfo = info;
        final LocationCallback cb = callback;
        final Context ctx = context;
        final boolean once = singleShot;
        if (once) {
            stop();
        }
        // 地址反查可能较慢，放在工作线程，完成后在主线程回调
        new Thread(() -> {
            if (ctx != null && Geocoder.isPresent()) {
                try {
                    List<Address> list = new Geocoder(ctx, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            sb.append(a.getAddressLine(i));
                        }
                        info.address = sb.toString();
                        info.cityCode = a.getPostalCode() != null ? a.getPostalCode() : "";
                    }
                } catch (Exception ignore) {
                    // 无网络或无地址服务时只给出经纬度
                }
            }
            mainHandler.post(() -> {
                if (cb != null && (locating || once)) {
                    cb.onLocationResult(info);
                }
            });
        }, "location-geocode").start();
    }

    private static boolean hasPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isProviderEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void showTips(Context ctx) {
        if (!(ctx instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) ctx;
        if (activity.isFinishing() || (tipsDialog != null && tipsDialog.isShowing())) {
            return;
        }
        tipsDialog = new AlertDialog.Builder(activity)
                .setTitle(tipsTitle)
                .setMessage(tipsContent)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS))
                .show();
    }

    // ------------------------------------------------------------------ 坐标转换

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS84 转为指定坐标系，返回 {lat, lng}
     */
    static double[] convert(double lat, double lng, int type) {
        if (type == MAP_TYPE_WGS84 || outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        double gLat = lat + dLat;
        double gLng = lng + dLng;
        if (type == MAP_TYPE_GCJ02) {
            return new double[]{gLat, gLng};
        }
        // GCJ02 -> BD09
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    // ------------------------------------------------------------------

    /**
     * 一次定位结果
     */
    public static class LocationInfo implements java.io.Serializable {
        private final double latitude;
        private final double longitude;
        private final int mapType;
        volatile String address;
        volatile String cityCode;

        public LocationInfo() {
            this(0, 0, LocationHelper.mapType, "", "");
        }

        LocationInfo(double latitude, double longitude, int mapType, String address, String cityCode) {
            this.latitude = round(latitude);
            this.longitude = round(longitude);
            this.mapType = mapType;
            this.address = address == null ? "" : address;
            this.cityCode = cityCode == null ? "" : cityCode;
        }

        /**
         * 保留 6 位小数
         */
        private static double round(double v) {
            return Math.round(v * 1e6) / 1e6;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLat() {
            return latitude;
        }

        public double getLng() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }

        public String getAddr() {
            return address;
        }

        public String getCityCode() {
            return cityCode;
        }

        public int getMapType() {
            return mapType;
        }
    }
}

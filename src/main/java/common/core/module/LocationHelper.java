/*
 * Wraps the Baidu location client for one screen. begin checks permission and whether the system
 * location service is on, then builds a client from the shared coordinate type and the chosen
 * mode. Each fix goes through onFix into lastInfo and the callback. stop releases the client but
 * keeps the callback and mode, so onActivityResult can restart the same request when the user
 * returns from the settings page that showTips opens.
 */
package common.core.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 设备定位：用百度定位 SDK（LocationClient）取经纬度和地址，系统定位服务关闭时提示去设置。
 * <p>
 * start 开始持续定位（每次得到新位置回调一次），requestLocation 只取一次；getLocation 随时返回最近一次位置
 * （尚未定位时经纬度为 0、地址为空）。坐标系默认百度 BD09（与百度地图一致，同 LocationService），setMapType 可改为国测局 GCJ02 或 WGS84。
 */
public class LocationHelper {

    /**
     * Stored in the shared mapType and turned into the SDK's coordinate names in begin: 0 is
     * gcj02, 1 is wgs84 and 2 is bd09ll.
     */
    public static final int MAP_TYPE_GCJ02 = 0;
    public static final int MAP_TYPE_WGS84 = 1;
    public static final int MAP_TYPE_BD09LL = 2;

    /** start 的返回值 */
    public static final int LOCATE_START = 0;
    /**
     * Also returned when the location client cannot be constructed, not only when the service is
     * off.
     */
    public static final int LOCATE_DISABLED = 1;
    public static final int LOCATE_NO_PERMISSION = 2;

    /** 打开系统定位设置页的请求码 */
    public static final int REQUEST_LOCATION_SETTINGS = 3000;

    private static final long MIN_INTERVAL_MS = 3000;

    /**
     * Static, so one setMapType call changes the type for every helper started afterwards and for
     * default LocationInfo objects.
     */
    private static volatile int mapType = MAP_TYPE_BD09LL;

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

    private LocationClient client;
    private BDAbstractLocationListener sdkListener;
    /**
     * callback and singleShot survive stop, so onActivityResult can restart the same request. Only
     * begin and destroy replace them.
     */
    private LocationCallback callback;
    private boolean singleShot;
    /**
     * True from just before the client starts until stop. onFix uses it to drop fixes that arrive
     * after a continuous request was stopped.
     */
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
        // Unknown values are ignored, so setMapType(5) keeps the current type. A running client
        // keeps its old type until begin runs again.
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
        // begin replaces the stored callback, so a later start(activity) or show passes null and
        // leaves the helper with no callback.
        return begin(activity, callback, false);
    }

    /**
     * 只取一次位置，得到后自动停止
     */
    public int requestLocation(Context context, LocationCallback callback) {
        // A plain Context works, but showTips needs an Activity. Without one, a disabled service
        // returns 1 and no prompt appears.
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

    /**
     * 从系统定位设置页返回后重新开始定位
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS || activity == null) {
            return;
        }
        // The result code is ignored: only whether GPS or network location is now on decides the
        // restart. Nothing is prompted again if it is still off.
        if (isProviderEnabled(activity)) {
            begin(activity, callback, singleShot);
        }
    }

    public void stop() {
        locating = false;
        if (client != null) {
            // The listener is unregistered before the client stops, and the client field is
            // cleared, so a second stop does nothing.
            client.unRegisterLocationListener(sdkListener);
            client.stop();
        }
        client = null;
        sdkListener = null;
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

    private int begin(Context ctx, LocationCallback cb, boolean once) {
        if (ctx == null) {
            return LOCATE_NO_PERMISSION;
        }
        // Releases any earlier client first, so repeated begin calls never leave two clients
        // delivering fixes.
        stop();
        // Stored before the checks, so after a disabled-service result onActivityResult can retry
        // with this callback and mode.
        this.context = ctx;
        this.callback = cb;
        this.singleShot = once;
        if (!hasPermission(ctx)) {
            return LOCATE_NO_PERMISSION;
        }
        if (!isProviderEnabled(ctx)) {
            showTips(ctx);
            return LOCATE_DISABLED;
        }
        try {
            client = new LocationClient(ctx.getApplicationContext());
        } catch (Exception e) {
            // 未同意隐私政策前不能定位
            return LOCATE_DISABLED;
        }
        LocationClientOption option = new LocationClientOption();
        option.setCoorType(mapType == MAP_TYPE_GCJ02 ? "gcj02" : mapType == MAP_TYPE_BD09LL ? "bd09ll" : "wgs84");
        option.setScanSpan(once ? 0 : (int) MIN_INTERVAL_MS);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);
        sdkListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onFix(location);
            }
        };
        client.registerLocationListener(sdkListener);
        // Set before start so the first fix passes the check in onFix.
        locating = true;
        client.start();
        return LOCATE_START;
    }

    /** SDK 在主线程回调；61 GPS、161 网络、66 离线为有效位置 */
    private void onFix(BDLocation location) {
        int type = location.getLocType();
        if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation && type != 66) {
            return;
        }
        String coorType = location.getCoorType();
        // Maps the coordinate type the SDK reports back to the constants. Any other string is
        // treated as WGS84.
        int t = "gcj02".equals(coorType) ? MAP_TYPE_GCJ02 : "bd09ll".equals(coorType) ? MAP_TYPE_BD09LL : MAP_TYPE_WGS84;
        final LocationInfo info = new LocationInfo(location.getLatitude(), location.getLongitude(), t,
                location.getAddrStr(), location.getCityCode());
        lastInfo = info;
        // Callback and mode are read before stop runs. A single-shot fix calls stop, which clears
        // locating, so the once flag is what still delivers it. A continuous fix arriving after
        // stop updates lastInfo but is not delivered.
        final LocationCallback cb = callback;
        final boolean once = singleShot;
        if (once) {
            stop();
        }
        if (cb != null && (locating || once)) {
            cb.onLocationResult(info);
        }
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
            // On when either GPS or the network provider is on. A missing manager or any
            // RuntimeException counts as off.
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
        // Skips finishing activities and an already visible prompt, so repeated begin calls don't
        // stack dialogs.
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

    // ------------------------------------------------------------------

    /**
     * 一次定位结果
     */
    public static class LocationInfo implements java.io.Serializable {
        /**
         * Coordinates are rounded to six decimals and fixed on construction. address and cityCode
         * start non-null and are package-visible.
         */
        private final double latitude;
        private final double longitude;
        private final int mapType;
        volatile String address;
        volatile String cityCode;

        public LocationInfo() {
            // Takes the shared mapType at creation time, so an empty result still carries a
            // coordinate type.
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
            // For example, 39.9087654321 becomes 39908765.4321, rounds to 39908765, and returns as
            // 39.908765.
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

/*
 * Wraps a Baidu LocationClient that requests repeated fixes with address data. It keeps the newest
 * accepted fix in one shared LocationInfo and hands it to an optional LocationListener.
 * startLocation tears down any previous client and builds a new one with the current static
 * coordinate type. It then checks the device location mode, and on a BaseActivity a background
 * loop may overlay a text tip until a usable fix arrives. stopLocation nulls myListener, which
 * ends that loop and makes callbacks from an older listener instance be ignored.
 */
package com.telrevex.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telrevex.pro.ui.BaseActivity;
import com.zenvatro.log.Logger;
import com.zenvatro.util.AppUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationService {
    public static final int LOCATE_START = 0;
    public static final int LOCATE_NOTNETWORK = 1;
    private static final int LOCATE_PARAMETER_ERROR = 2;
    private static final String BD09LL = "bd09ll";
    private static final int SPAN = 3000;
    /**
     * Equal to Double.MIN_VALUE; coordinates start at this value so isLocationAvailable stays
     * false until the first fix is stored.
     */
    private static final double ERROR_LOCATION = 5e-324;
    /**
     * One instance for the service's whole life: set() overwrites it in place and callback() hands
     * out this same object, so a listener that keeps the reference sees later fixes too.
     */
    private final LocationInfo mLastLocationInfo = new LocationInfo();
    /**
     * Guards checkOppoEnabled so at most one polling loop runs at a time; the loop clears it on
     * exit.
     */
    private final AtomicBoolean mTipsPolling = new AtomicBoolean(false);
    private int mLocalCount = 0;
    private MyLocationListener myListener;
    private LocationListener mListener;
    private String mOpenGpsDialogTitle;
    private String mOpenGpsDialogContent;
    private TextView tipsView;
    private LocationClient mLocationClient;
    /**
     * Static, so it is shared by all instances and read only when startLocation builds its
     * options; a change affects the next start, not a running client.
     */
    private static String sCoorType = BD09LL;

    /** The coordinate type of later locations: LocationInfo.MAP_TYPE_GCJ02, MAP_TYPE_WGS84 or MAP_TYPE_BD09LL. */
    public static void setCoordType(int mapType) {
        // Any value other than the GCJ02 and WGS84 constants falls back to bd09ll.
        sCoorType = mapType == LocationInfo.MAP_TYPE_GCJ02 ? "gcj02" : mapType == LocationInfo.MAP_TYPE_WGS84 ? "wgs84" : BD09LL;
    }

    /** After the user agreed to the privacy policy: the location SDK may be used. */
    static void initialize(Application application) {
        LocationClient.setAgreePrivacy(true);
    }

    public boolean isStopLocation() {
        // True before the first start, after stopLocation, after a failed constructor, or when the
        // SDK reports the client as not started.
        return mLocationClient == null || !mLocationClient.isStarted();
    }

    public int startLocation(Activity activity) {
        return this.startLocation(activity, null);
    }

    public int startLocation(Activity activity, LocationListener listener) {
        // Returns the private LOCATE_PARAMETER_ERROR (2) without touching the running client.
        if (activity == null) {
            return LOCATE_PARAMETER_ERROR;
        }
        // Stopping first unregisters the old listener and nulls myListener, so a late fix from the
        // old client is discarded and any old polling loop ends.
        stopLocation();
        this.mListener = listener;
        try {
            mLocationClient = new LocationClient(activity.getApplicationContext());
        } catch (Exception e) {
            Logger.e(e);
            // A constructor failure is logged and still reported as LOCATE_START, with no client
            // left, so isStopLocation() then returns true.
            return LOCATE_START;
        }
        LocationClientOption option = new LocationClientOption();
        option.setCoorType(sCoorType);
        // Asks the SDK for repeated fixes at this interval instead of a single one; each accepted
        // fix reaches the listener again.
        option.setScanSpan(SPAN);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
        // Runs after myListener is set, so a polling loop started here sees it non-null and keeps
        // looping.
        openGPSSEtting(activity);
        return LOCATE_START;
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
        myListener = null;
    }


    public LocationInfo getLastLocationInfo() {
        return this.mLastLocationInfo;
    }

    public static class LocationInfo {
        static final int MAP_TYPE_GCJ02 = 0;
        static final int MAP_TYPE_WGS84 = 1;
        static final int MAP_TYPE_BD09LL = 2;

        private double latitude = ERROR_LOCATION;
        private double longitude = ERROR_LOCATION;
        private String addrStr = "";
        private String cityCode = "";
        private int mapType = MAP_TYPE_BD09LL;

        /** Takes the coordinates, address and city code of a location of the SDK. */
        void set(BDLocation location) {
            // format keeps six decimals by truncating toward zero: 39.9087654 times 1e6 is
            // 39908765.4, cast to 39908765, giving 39.908765; -116.1234567 gives -116.123456.
            latitude = format(location.getLatitude());
            longitude = format(location.getLongitude());
            // Null strings from the SDK become empty strings, so these getters never return null.
            addrStr = location.getAddrStr() == null ? "" : location.getAddrStr();
            cityCode = location.getCityCode() == null ? "" : location.getCityCode();
            String type = location.getCoorType();
            // Any other coordinate type, including null, maps to MAP_TYPE_BD09LL.
            mapType = "gcj02".equals(type) ? MAP_TYPE_GCJ02 : "wgs84".equals(type) ? MAP_TYPE_WGS84 : MAP_TYPE_BD09LL;
        }

        private double format(double value) {
            return (double) ((int) (value * 1000000.0D)) / 1000000.0D;
        }

        /** True for a location with coordinates (the SDK's error location is Double.MIN_VALUE, never 0). */
        static boolean isLocationAvailable(Object locText) {
            // Takes Object, so null or any other type simply yields false.
            if (!(locText instanceof LocationInfo)) {
                return false;
            }
            LocationInfo info = (LocationInfo) locText;
            // Also rejects the exact point (0, 0); a coordinate still at ERROR_LOCATION means no
            // fix has been stored.
            return info.latitude != ERROR_LOCATION && info.longitude != ERROR_LOCATION
                    && (info.latitude != 0 || info.longitude != 0);
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getAddrStr() {
            return addrStr;
        }

        public String getCityCode() {
            return cityCode;
        }

        public int getMapType() {
            return mapType;
        }
    }

    public interface LocationListener {
        void onReceiveLocation(LocationInfo location);
    }

    public LocationService setOpenGpsDialog(String title, String content) {
        this.mOpenGpsDialogTitle = title;
        this.mOpenGpsDialogContent = content;
        return this;
    }

    private void callback() {
        if (this.mListener != null) {
            this.mListener.onReceiveLocation(this.mLastLocationInfo);
        }
    }

    /**
     * Starts the tip polling only for a live BaseActivity whose location mode passes
     * isLocationEnabled; otherwise it does nothing.
     */
    private void openGPSSEtting(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (this.isLocationEnabled(activity)) {
                if (activity instanceof BaseActivity) {
                    checkOppoEnabled((BaseActivity) activity);
                }
            }

        }
    }

    private boolean isLocationEnabled(Context activity) {
        boolean flag = false;

        try {
            // Only mode 3, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, counts as enabled; a
            // missing setting leaves false.
            flag = Settings.Secure.getInt(activity.getContentResolver(), "location_mode") == 3;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    // Polls once a second while locating; shows a tip over the activity until a location is available.
    private void checkOppoEnabled(final BaseActivity activity) {
        if (App.isPad()) {
            return;
        }
        // Only the caller that flips the flag from false to true starts a loop; the others return
        // at once.
        if (!mTipsPolling.compareAndSet(false, true)) {
            return;
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Nothing is emitted; the Observable only moves this blocking loop onto an io thread.
            // Each pass sleeps one second first, then stops on a finishing activity, a cleared
            // myListener or an available location.
            while (myListener != null) {
                Thread.sleep(1000);
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                if (!LocationInfo.isLocationAvailable(mLastLocationInfo)) {
                    // The tip view is built once on the UI thread and later only shown or hidden.
                    if (tipsView == null) {
                        runOnUIThread(activity, () -> {
                            final TextView textView = new TextView(activity);
                            textView.setTextColor(activity.isDarkMode() ? 0xff333333 : Color.WHITE);
                            textView.setTextSize(20);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                            textView.setPadding(0, AppUtil.dip2px(activity, 100), 0, 0);
                            textView.setText("您的定位权限未开启，无法获取经纬度");
                            // A default WindowManager.LayoutParams is MATCH_PARENT in both
                            // directions, so the tip covers the content area with its text 100 dp
                            // from the top.
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            activity.getWindow().addContentView(textView, params);
                            tipsView = textView;
                        });
                    } else {
                        runOnUIThread(activity, () -> tipsView.setVisibility(View.VISIBLE));
                    }
                } else {
                    // With a fix stored, the tip is hidden if it exists and the loop ends.
                    if (tipsView != null) {
                        runOnUIThread(activity, () -> tipsView.setVisibility(View.GONE));
                    }
                    break;
                }
            }
            // Clears the guard so a later openGPSSEtting can start a new loop.
            mTipsPolling.set(false);
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe();
    }

    private void runOnUIThread(BaseActivity activity, Runnable runnable) {
        if (activity != null && !activity.isFinishing() && runnable != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Reacts only to request code 3000, the same value as SPAN, by re-running the location
        // mode check.
        if (requestCode == SPAN) {
            this.openGPSSEtting(activity);
        }

    }

    private class MyLocationListener extends BDAbstractLocationListener {

        /** A location by GPS, network or offline data (61, 161, 66) goes to the listener. */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The identity check drops callbacks from a listener that stopLocation or a newer
            // startLocation has replaced.
            if (location == null || myListener != this) {
                return;
            }
            int type = location.getLocType();
            if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type == 66) {
                // Other location types keep the last stored fix and skip the listener.
                mLastLocationInfo.set(location);
                callback();
            }
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            Logger.w(locType, diagnosticType, diagnosticMessage);
            // For these three types the mode check runs on the current activity; a null activity
            // makes it a no-op.
            if (locType == 62 || locType == 67 || locType == 63) {
                LocationService.this.openGPSSEtting(App.getCurrentActivity());
            }

        }

        private void checkLocalNative() {

        }
    }
}

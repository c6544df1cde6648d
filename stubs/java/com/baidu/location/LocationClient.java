// Stand-in for Baidu location SDK's LocationClient: reports where the device is (stubs/baidu/places.json, via com.baidu.mapapi.utils.Places) in the option's coordinate type, with the address of the place there, on the main thread, once or every scan span.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Diagnostic type of a location refused for want of the location permission. */
    public static final int LOC_DIAGNOSTIC_TYPE_NEED_CHECK_LOC_PERMISSION = 4;

    private static boolean privacyAgreed;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable locate = this::locate;

    /** The user agreed to the privacy policy; until then no client may be made. */
    public static void setAgreePrivacy(boolean agreed) {
        privacyAgreed = agreed;
    }

    public LocationClient(Context context) throws Exception {
        if (!privacyAgreed) {
            throw new Exception("请先调用 LocationClient.setAgreePrivacy(true)");
        }
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!started) {
            started = true;
            main.post(locate);
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a location now; 0 when it will come, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        main.removeCallbacks(locate);
        main.post(locate);
        return 0;
    }

    private void locate() {
        if (!started) {
            return;
        }
        BDLocation location = new BDLocation();
        location.time = System.currentTimeMillis();
        boolean permitted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            location.locType = BDLocation.TypeCriteriaException;
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
                l.onLocDiagnosticMessage(location.locType, LOC_DIAGNOSTIC_TYPE_NEED_CHECK_LOC_PERMISSION, "定位失败，请检查定位权限");
            }
        } else {
            LatLng device = Places.device();
            LatLng p = Places.convert(device, option.coorType);
            // Here openGps alone picks the type, while the real client reports a GPS location only
            // for an actual GPS fix.
            location.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            location.latitude = p.latitude;
            location.longitude = p.longitude;
            location.coorType = option.coorType;
            Places.Place place = Places.at(Places.convert(device, "bd09ll"));
            if (place != null) {
                location.city = place.city;
                location.cityCode = place.cityCode;
                location.district = place.district;
                location.street = place.street;
                location.streetNumber = place.number;
                if (option.needAddress) {
                    location.addrStr = place.address();
                }
            }
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
        if (option.scanSpan >= 1000) {
            main.postDelayed(locate, option.scanSpan);
        }
    }
}

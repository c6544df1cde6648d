/*
 * Reports whether the GPS location provider is switched on; a device with no location service
 * counts as off.
 */
package tools.android;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location switches of the device.
 */
public final class GpsUtils {

    private GpsUtils() {
    }

    /** Whether satellite positioning is switched on. */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}

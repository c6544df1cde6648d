/*
 * Reads SIM and mobile network facts through one TelephonyManager fetched in the constructor.
 * Every method copes with a missing manager, and the permission-guarded reads turn a
 * SecurityException into an empty or UNKNOWN result instead of throwing.
 */
package h.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM card and mobile network facts for the recording check report.
 */
public class TelephonyHelper {

    private final TelephonyManager manager;

    public TelephonyHelper(Context context) {
        // getSystemService may return null, for example on devices without telephony; each method
        // checks for that.
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM card's serial number; "" when a card is in but its serial may not be read (newer
     * Android keeps it from apps); null without a ready SIM card.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSimId() {
        // Null means there is no manager or the SIM is not ready. An empty string means a ready
        // card whose serial could not be read, so callers can tell the two apart.
        if (manager == null || manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        try {
            String serial = manager.getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The SIM operator's MCC+MNC code, e.g. "46000"; "" when unknown. */
    public String getSimOperator() {
        if (manager == null) {
            return "";
        }
        String operator = manager.getSimOperator();
        // getSimOperator returns an empty string when no SIM operator is known; null is also
        // turned into "".
        return operator == null ? "" : operator;
    }

    /** The mobile data network type (TelephonyManager.NETWORK_TYPE_*); UNKNOWN when not readable. */
    @SuppressLint("MissingPermission")
    public int getNetworkType() {
        if (manager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        try {
            // Reading the data network type needs phone-state permission; without it the
            // SecurityException below maps to UNKNOWN.
            return manager.getDataNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}

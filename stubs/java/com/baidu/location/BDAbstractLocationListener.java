// Stand-in for Baidu location SDK: receives the locations of a LocationClient and its diagnostic messages.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    /** Why locating failed: locType, a diagnostic type and a message to show. */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}

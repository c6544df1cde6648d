// Stand-in for the native crash monitor (libSignature.so, loaded by com.zenvatro.Signature): the host has no such library, so nothing is loaded and no native crash is watched.
package com.telrevex.pro.start;

import android.content.Context;

import com.zenvatro.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registered in robolectric.properties. The class's static block would load the native library,
 * and its native methods would have nothing to call; here the library is "loaded" as a no-op and
 * the monitor reports no crash information.
 */
@Implements(Signature.class)
public class ShadowSignature {

    /**
     * Runs in place of the class's static block, so loading Signature needs no native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("Signature") has no host library to load.
    }

    @Implementation
    protected static void init(Context context) {
        // The native side installs its crash handler here; there is none on the host.
    }

    /**
     * Callers always get null, meaning there is no crash information to report.
     */
    @Implementation
    protected String initMonitor() {
        return null;
    }

    /**
     * init set nothing up, so there is nothing to release.
     */
    @Implementation
    protected void releaseMonitor() {
    }
}

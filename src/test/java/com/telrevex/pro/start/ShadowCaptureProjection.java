// Stand-in for the device's screen capture (android.media.projection.MediaProjectionManager and MediaProjection): once the user allows it, the app gets a projection whose virtual displays mirror the screen into the app's surfaces (the recorder's output is named by Capture).
package com.telrevex.pro.start;

import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Registered in robolectric.properties (the manager and the projection). The host has no system
 * server to grant a projection: an allowed screen-capture question (RESULT_OK) gives a projection
 * here, which makes virtual displays that show nothing, takes and drops its callbacks and stops when asked.
 */
public final class ShadowCaptureProjection {

    /**
     * Never instantiated; the class only groups the two shadows, which Robolectric picks up by
     * their annotations.
     */
    private ShadowCaptureProjection() {
    }

    @Implements(MediaProjectionManager.class)
    public static class Manager {

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // A declined question, or RESULT_OK without a data intent, gives null; each allowed
            // call builds a new projection, so none is shared.
            return resultCode == android.app.Activity.RESULT_OK && resultData != null
                    ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // The name, size, density, flags, surface and callback are all ignored; the display
            // returned draws nothing into the surface, so a recording of it gets no frames from
            // here.
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        /**
         * Callbacks are not kept, so the app is never told that the projection stopped, even after
         * stop.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        /**
         * Nothing is held, so stopping releases nothing and calls no callback.
         */
        @Implementation
        protected void stop() {
        }
    }
}

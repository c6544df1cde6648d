// Stand-in for the window's part in a SurfaceView on the host: the view gets a surface when it is attached to its window, as on Android, so a camera preview drawn into it starts.
package com.telrevex.pro.start;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Registered in robolectric.properties. Robolectric's SurfaceView holder never has a surface and
 * never calls its callbacks; here the surface is created (surfaceCreated, then surfaceChanged with
 * the view's size) once the attached view has been laid out, and destroyed when the view leaves its window.
 */
@Implements(SurfaceView.class)
public class ShadowWindowSurface extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        main.post(() -> {
            if (view.isAttachedToWindow() && holder.surface == null) {
                holder.surface = new Surface(new SurfaceTexture(false));
                for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                    cb.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (holder.surface != null) {
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                cb.surfaceDestroyed(holder);
            }
            holder.surface.release();
            holder.surface = null;
        }
    }

    /** The holder of the view's surface. */
    private static final class Holder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}

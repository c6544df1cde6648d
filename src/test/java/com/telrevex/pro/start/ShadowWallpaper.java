// Stand-in for the system wallpaper on the host: Robolectric's own wallpaper shadow needs classes of a newer Android than the SDK 35 the app runs on, so the wallpaper manager could not even load.
package com.telrevex.pro.start;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registered in robolectric.properties. The host has no wallpaper set, so the wallpaper is the
 * plain default one: a dark grey colour.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {

    @Implementation
    protected Drawable getDrawable() {
        // Every call returns a new dark grey ColorDrawable, so callers get a plain colour with no
        // intrinsic size rather than a bitmap. No other WallpaperManager method is replaced here.
        return new ColorDrawable(Color.DKGRAY);
    }
}

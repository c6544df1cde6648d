// Stand-in for Flutter's PlatformViewFactory: builds the native view for one embedded view id.
package io.flutter.plugin.platform;

import android.content.Context;

/**
 * Flutter's PlatformViewFactory takes a MessageCodec in its constructor and decodes the creation
 * params with it; this stub has no codec, so create gets the params just as the channel call
 * carried them.
 */
public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}

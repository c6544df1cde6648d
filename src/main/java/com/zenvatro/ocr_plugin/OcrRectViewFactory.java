/*
 * Turns each Flutter request for an embedded view into a new OcrRectView, passing it the one
 * shared messenger, the view id and its own parameters.
 */
package com.zenvatro.ocr_plugin;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an OcrRectView for each "com.zenvatro.util/ocr_view" platform view that a Flutter page
 * embeds; the creation params (a map) are handed to the view.
 */
public class OcrRectViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public OcrRectViewFactory(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        // Null or non-map arguments become an empty map; a map is copied into a HashMap that
        // belongs to the view alone.
        HashMap<String, Object> params = args instanceof Map ? new HashMap<>((Map<String, Object>) args) : new HashMap<>();
        return new OcrRectView(messenger, viewId, params);
    }
}

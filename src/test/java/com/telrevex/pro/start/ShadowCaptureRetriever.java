// Stand-in for the device's media decoder behind android.media.MediaMetadataRetriever: the length of a recorded MP4 (from its header) and its first frame (the host decodes no video, so the frame is a plain grey picture).
package com.telrevex.pro.start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

/**
 * Registered in robolectric.properties. Before a video file on the device (.mp4, .3gp) is read,
 * its duration and first frame are made known to Robolectric's retriever, as the device's decoder
 * would find them.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowCaptureRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        File file = new File(path);
        // The suffix test ignores case, so a name ending in .MP4 counts too.
        String name = file.getName().toLowerCase(Locale.ROOT);
        // Only existing files with a video suffix get metadata; any other path goes straight to
        // the base retriever.
        if (file.isFile() && (name.endsWith(".mp4") || name.endsWith(".3gp"))) {
            // The duration comes from the file's movie header, and is 0 when none is found.
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Mp4.durationMs(file)));
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            // The frame is registered at time 0 only.
            addFrame(path, 0, frame);
        }
        // The duration and frame are registered under the path before the base class takes it.
        super.setDataSource(path);
    }
}

/*
 * Lets a MediaMetadataRetriever work in try-with-resources: close calls release and prints any
 * exception instead of throwing it.
 */
package com.zenvatro;

import android.media.MediaMetadataRetriever;

public class MediaMetadataRetrieverProxy extends MediaMetadataRetriever implements AutoCloseable {

    @Override
    public void close() {
        try {
            this.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lets MediaMetadataRetriever be used in try-with-resources by having close call release.
 */
package jacky.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class MediaMetadataRetrieverProxy extends MediaMetadataRetriever implements AutoCloseable {
    @Override
    public void close() throws IOException {
        release();
    }
}

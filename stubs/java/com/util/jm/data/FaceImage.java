// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FaceImage {
    private final byte[] data;
    private final String mimeType;

    public FaceImage(byte[] data, String mimeType) {
        this.data = data;
        this.mimeType = mimeType;
    }

    public int getImageLength() {
        return data.length;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getImageInputStream() {
        return new ByteArrayInputStream(data);
    }
}

// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import java.util.ArrayList;
import java.util.List;

public class BiometricRecord {
    private final List<FaceImage> images = new ArrayList<>();

    public List<FaceImage> getImages() {
        return images;
    }
}

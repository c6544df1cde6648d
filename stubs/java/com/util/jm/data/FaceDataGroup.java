// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import java.util.ArrayList;
import java.util.List;

public class FaceDataGroup extends DataGroup {
    private final List<BiometricRecord> records = new ArrayList<>();

    public List<BiometricRecord> getRecords() {
        return records;
    }
}

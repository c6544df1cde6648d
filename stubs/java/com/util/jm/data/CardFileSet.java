// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import com.util.smart.CardFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardFileSet {
    private final Map<Short, CardElement> files = new LinkedHashMap<>();

    /** Reads the file from the chip; here that always fails. */
    public void addFile(short fileId, CardFile file, int length) throws IOException {
        file.read();
    }

    public List<Short> getFileIds() {
        return new ArrayList<>(files.keySet());
    }

    public CardElement getFile(short fileId) {
        return files.get(fileId);
    }

    public CardElement getSignerCertificate() {
        return files.get((short) 0x011D);
    }
}

// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import com.util.smart.CardFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileList {
    public final List<FileElement> elements = new ArrayList<>();

    public FileList(CardFile file) throws IOException {
        file.read();
    }
}

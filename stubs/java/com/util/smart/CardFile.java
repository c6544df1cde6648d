// Stand-in for the smart-card layer of the passport reader library: a file on the chip (never read here).
package com.util.smart;

import java.io.IOException;

public class CardFile {
    public int fileLength;

    public byte[] read() throws IOException {
        throw new IOException("passport chip reading is not available");
    }
}

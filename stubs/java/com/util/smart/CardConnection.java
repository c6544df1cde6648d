// Stand-in for the smart-card layer of the passport reader library: reading a chip is not available here, so open() fails with an IOException.
package com.util.smart;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class CardConnection {
    private Object userData;

    private CardConnection() {
    }

    public static CardConnection getInstance(IsoDep isoDep) {
        return new CardConnection();
    }

    /** A connection through the vendor's reader, named by a string. */
    public static CardConnection getInstance(String reader) {
        return new CardConnection();
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void open() throws IOException {
        throw new IOException("passport chip reading is not available");
    }

    public void close() {
    }
}

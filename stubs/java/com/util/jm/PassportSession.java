// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm;

import com.util.smart.CardConnection;
import com.util.smart.CardFile;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;

public class PassportSession {
    private final CardConnection connection;
    private boolean opened;

    public PassportSession(CardConnection connection) {
        this.connection = connection;
    }

    public void open() throws IOException {
        connection.open();
        // Set only when connection.open() returns normally; the CardConnection here always throws,
        // so opened stays false and every later call fails in requireOpen.
        opened = true;
    }

    private void requireOpen() throws IOException {
        if (!opened) {
            throw new IOException("passport session is not open");
        }
    }

    public void selectApplet(boolean afterPace) throws IOException {
        requireOpen();
    }

    public CardFile openFile(short fileId) throws IOException {
        requireOpen();
        throw new IOException("passport chip reading is not available");
    }

    public void doPace(BacKey key, String oid, AlgorithmParameterSpec params) throws IOException {
        // Only checks that the session is open; no key exchange with the chip takes place, so a
        // wrong key is never reported here.
        requireOpen();
    }

    public void doBac(BacKey key) throws IOException {
        requireOpen();
    }

    public void close() {
        opened = false;
        connection.close();
    }
}

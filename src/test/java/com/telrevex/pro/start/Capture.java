// Stand-in for what the device's camera, microphone and screen take: the content of a file that the steps (`capture <file>`) or a test name.
package com.telrevex.pro.start;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host has no lens, microphone or screen to record. The capture shadows (ShadowCaptureCamera,
 * ShadowCaptureRecorder) hand over the content of the file named here as the picture taken or the
 * recording written; with none named they hand over nothing, as a covered lens would.
 */
public final class Capture {

    /**
     * Volatile, so a file set on one thread is seen by a capture made on another; null means the
     * devices take nothing.
     */
    private static volatile File source;

    private Capture() {
    }

    /** What the devices take from now on; null takes nothing. */
    public static void set(File file) {
        // A missing path or a directory is refused when it is set, not at the first capture; null
        // is always accepted.
        if (file != null && !file.isFile()) {
            throw new IllegalArgumentException("no such file to capture: " + file);
        }
        source = file;
    }

    /** The content the devices take (empty when no file is named). */
    static byte[] content() {
        // The field is read once into a local, so a concurrent set to null cannot land between the
        // null check and the read.
        File file = source;
        if (file == null) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // A file removed or made unreadable after set reaches the capturing shadow as an
            // unchecked error.
            throw new IllegalStateException("capture file unreadable: " + file, e);
        }
    }
}

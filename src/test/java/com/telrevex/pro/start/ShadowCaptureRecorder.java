// Stand-in for the device's recorder (android.media.MediaRecorder: camera, microphone or screen): the recording it writes is the content of the file named by Capture.
package com.telrevex.pro.start;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registered in robolectric.properties. Robolectric's recorder keeps its settings and states but
 * writes nothing; this one writes what {@link Capture} names to the output file when a started
 * recording is stopped, as the device's encoder closes it.
 */
@Implements(MediaRecorder.class)
public class ShadowCaptureRecorder extends ShadowMediaRecorder {

    /**
     * Set by start and cleared when the recording is written, so only the first stop after a start
     * writes a file.
     */
    private boolean started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = true;
    }

    @Implementation
    @Override
    protected void stop() {
        // The base stop runs first, so Robolectric's recorder state is updated before anything is
        // written.
        super.stop();
        // A stop without a start, or without an output path set, writes nothing.
        if (started && getOutputPath() != null) {
            started = false;
            // The output file is replaced by the named content; an empty content leaves an empty
            // file.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(Capture.content());
            } catch (IOException e) {
                // A failed write ends the stop with an unchecked exception that names the path.
                throw new IllegalStateException("recording not written: " + getOutputPath(), e);
            }
        }
    }
}

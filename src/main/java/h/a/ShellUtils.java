/*
 * Runs a command and collects its standard output, and judges whether the device is rooted. exec
 * blocks until the process ends and always destroys it afterwards. isRooted only reads build tags
 * and checks whether files exist; it never runs su.
 */
package h.a;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Shell commands and the root check of the recording check report.
 */
public class ShellUtils {

    /**
     * Checked in order; the first path that exists ends the search with true.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/app/Superuser.apk"
    };

    /** Runs the command and returns its output (lines joined by "\n"); "" when it cannot run. */
    public static String exec(String command) {
        Process process = null;
        try {
            // Runtime.exec splits the command on whitespace and starts it without a shell, so
            // pipes, redirects and quotes are not interpreted.
            process = Runtime.getRuntime().exec(command);
            StringBuilder out = new StringBuilder();
            // Only standard output is read, to its end, before waitFor, so the process cannot
            // stall on a full stdout pipe while this thread waits.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Newlines go only between lines, so output "a" then "b" gives "a\nb" with no
                    // trailing newline.
                    if (out.length() > 0) {
                        out.append('\n');
                    }
                    out.append(line);
                }
            }
            process.waitFor();
            return out.toString();
        } catch (IOException e) {
            Log.w("ShellUtils", "exec failed: " + command, e);
            return "";
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return "";
        } finally {
            if (process != null) {
                // Runs on every path, including after a normal exit.
                process.destroy();
            }
        }
    }

    /** Whether the device looks rooted: an su binary or Superuser app is present, or test keys. */
    public boolean isRooted() {
        String tags = android.os.Build.TAGS;
        // A build signed with test keys counts as rooted even when no su file exists.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

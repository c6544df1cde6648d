/*
 * Runs as an RxJava map step over a streamed body. It makes sure the parent folder exists, copies
 * the bytes to the part file in 8 KB reads while reporting progress, checks the byte count against
 * the declared length, then moves the part file into place as the target. The body is closed on
 * every path, the folder failure included. Failures are thrown from apply, so the stream ends with
 * that error.
 */
package d.app.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * Map step of a download: writes a streamed reply body ({@code @Streaming} API method returning
 * {@code Observable<okhttp3.ResponseBody>}) to {@code target} and emits the file.
 *
 * <p>The bytes go to {@code target + ".part"} first and the file is renamed only when complete,
 * so a broken download never looks like a finished file. The part file is deleted on failure
 * unless {@code keepPartial} is set. The listener (may be null) hears the progress in percent
 * (0-100; 0 while the size is unknown) and the total size in bytes.
 */
public class DownloadFileHandler implements Function<ResponseBody, File> {

    public interface ProgressListener {
        void onProgress(int progress, long total);
    }

    private static final int BUFFER_SIZE = 8192;

    private final File target;
    private final boolean keepPartial;
    private final ProgressListener listener;

    public DownloadFileHandler(File target, boolean keepPartial, ProgressListener listener) {
        this.target = target;
        this.keepPartial = keepPartial;
        this.listener = listener;
    }

    @Override
    public File apply(ResponseBody body) throws Exception {
        File dir = target.getAbsoluteFile().getParentFile();
        // exists is checked again after a failed mkdirs, so a folder created by someone else in
        // the meantime is not treated as a failure.
        if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
            body.close();
            throw new IOException("cannot create " + dir);
        }
        File part = new File(target.getPath() + ".part");
        // OkHttp gives -1 when the length is unknown.
        long total = body.contentLength();
        long written = 0;
        int lastPercent = -1;
        boolean complete = false;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                // Computed in long arithmetic and capped at 100; for example, 4096 of 10000 bytes
                // gives 40. An unknown or zero length keeps it at 0.
                int percent = total > 0 ? (int) Math.min(100, written * 100 / total) : 0;
                // Only changes are reported, so a download makes at most 101 calls rather than one
                // per read.
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent, total);
                }
            }
            out.flush();
            complete = true;
        } finally {
            body.close();
            // complete is set only after the flush, so an exception during reading or writing
            // drops the part file unless keepPartial is set.
            if (!complete && !keepPartial) {
                part.delete();
            }
        }
        // A body whose size differs from the declared length counts as incomplete, for example 900
        // of 1000 bytes. With an unknown length this check is skipped.
        if (total > 0 && written != total) {
            if (!keepPartial) {
                part.delete();
            }
            throw new IOException("incomplete download: " + written + " of " + total + " bytes");
        }
        // The old target is removed first because File.renameTo may not replace an existing file
        // on every platform.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot move download to " + target);
        }
        // Ensures a final 100 report, for example when an unknown length kept every earlier report
        // at 0. Here total is the number of bytes actually written.
        if (listener != null && lastPercent != 100) {
            listener.onProgress(100, written);
        }
        return target;
    }
}

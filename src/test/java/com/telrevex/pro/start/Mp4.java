// Stand-in for the device's media parser: the length of an MP4 file, read from its movie header (moov/mvhd).
package com.telrevex.pro.start;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads the duration an MP4 (ISO base media) file declares; 0 when the file is no MP4. */
final class Mp4 {

    private Mp4() {
    }

    /**
     * Any read failure, including a missing file, answers 0, the same as a file without a movie
     * header; the milliseconds are cut to an int.
     */
    static int durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return (int) find(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    /** Walks the boxes of [from, to): descends into moov, answers from mvhd. */
    private static long find(RandomAccessFile in, long from, long to) throws IOException {
        long pos = from;
        // Each box starts with an 8-byte header (a 4-byte size, then a 4-byte type), so a range
        // with fewer than 8 bytes left ends the walk.
        while (pos + 8 <= to) {
            in.seek(pos);
            // The size counts the header and is unsigned, hence the mask.
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            // A size below 8, which includes the special values 0 and 1, stops the search with 0;
            // without this the walk could stay on a box that never advances.
            if (size < 8) {
                return 0;
            }
            if (type.equals("moov")) {
                // Only the movie box is entered, and its answer is final even when it holds no
                // mvhd.
                return find(in, pos + 8, pos + size);
            }
            if (type.equals("mvhd")) {
                int version = in.readByte();
                // Skips the three flag bytes, then the creation and modification times: 4 bytes
                // each in version 0, 8 bytes each in version 1.
                in.skipBytes(3);
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                // The timescale is units per second, so 3000 units at 600 per second gives 3000 *
                // 1000 / 600 = 5000 ms; a zero timescale gives 0 instead of dividing by zero.
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return 0;
    }
}

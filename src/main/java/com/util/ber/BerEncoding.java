package com.util.ber;

import java.io.ByteArrayOutputStream;

/**
 * A class providing utility methods for BER encoding tags and lengths.
 */

public final class BerEncoding {
    public BerEncoding() {
    }

    /**
     * Returns the length of the encoding of a tag, in bytes.
     *
     * @param tag the tag.
     * @return the length of the encoding of the tag.
     */
    public static int tagLength(final int tag) {

        // The length comes from building the full encoding, so it carries the same limits as
        // encodeTag.
        return encodeTag(tag).length;
    }

    /**
     * Encodes a tag.
     *
     * @param tag the tag.
     * @return the encoded tag.
     */
    public static byte[] encodeTag(final int tag) {
        ByteArrayOutputStream tab = new ByteArrayOutputStream();
        double log_256 = Math.log(256);
        // The byte count comes from a base-256 logarithm, e.g. tag 0x5F1F gives log/log256 of
        // about 1.99, so m is 2. Tag 0 gives a negative infinite log, which casts to
        // Integer.MIN_VALUE and makes the loop write nothing.
        int m = ((int) (Math.log(tag) / log_256)) + 1;

        for (int j = 0; j < m; j++) {
            // Bytes are written most significant first, so the shift for byte j is (m - j - 1) *
            // 8.
            int s = (m - j - 1) * 8;
            int mask = 255 << s;
            tab.write((mask & tag) >> s);
        }
        byte[] encoded = tab.toByteArray();

        // The class and constructed bits are read from the highest non-zero byte, and OR-ing them
        // into encoded[0] only adds bits that byte already holds.
        switch (tagClass(tag)) {
            case 1:
                encoded[0] |= 0x40;
                break;
            case 2:
                encoded[0] |= 0x80;
                break;
            case 3:
                encoded[0] |= 0xC0;
                break;
        }

        if (!isPrimitive(tag)) {
            encoded[0] |= 0x20;
        }

        return encoded;
    }

    /**
     * Encodes a length.
     *
     * @param length the length to encode.
     * @return the encoded length.
     */
    public static byte[] encodeLength(final int length) {

        ByteArrayOutputStream tab = new ByteArrayOutputStream();

        // Lengths below 128 use the one-byte short form. Anything larger writes 0x80 plus the
        // count of bytes that follow, e.g. 300 encodes as 82 01 2C.
        if (length < 128) {

            tab.write(length);
        } else {

            int x = byteCount(length, 256);

            tab.write(0x80 | x);

            for (int j = 0; j < x; j++) {

                int s = (x - j - 1) * 8;

                int mask = 255 << s;
                tab.write((mask & length) >> s);

            }
        }


        return tab.toByteArray();
    }

    /**
     * Returns the number of bytes needed to encode an integer.
     *
     * @param i the integer.
     * @param b the number base.
     * @return the number of bytes needed to encode the integer when using the given base.
     */
    private static int byteCount(final int i, final int b) {

        int count = 0;
        int n = i;

        // Zero and negative input give a count of 0. encodeLength only reaches this path for
        // lengths of at least 128.
        while (n > 0) {

            n /= b;
            count++;
        }

        return count;
    }

    /**
     * Returns true if the tag's value is primitive.
     *
     * @param tag the tag.
     * @return true if the tag's value is primitive.
     */
    public static boolean isPrimitive(final int tag) {
        // Finds the highest byte of the tag that is not zero, scanning from byte 3 down. For tag 0
        // the loop ends with x at -1, and the negative shift count is masked to 24 bits.
        int x = 3;
        while (x >= 0) {
            int s = x * 8;
            int mask = 255 << s;
            if ((mask & tag) != 0) {
                break;
            }
            x--;
        }
        int lastWord = tag & (255 << (8 * x));
        lastWord = (lastWord >> (8 * x)) & 0xFF;
        // Bit 0x20 of the first tag byte marks a constructed encoding, so a clear bit means the
        // tag is primitive.
        return ((lastWord & 0x20) == 0);
    }

    /**
     * Returns the class of the tag.
     *
     * @param tag the tag.
     * @return 0 (universal), 1 (application), 2 (context specific) or 3 (private).
     */
    private static int tagClass(final int tag) {

        int result = 0;

        int x = 3;
        while (x >= 0) {
            int s = x * 8;
            int mask = 255 << s;
            if ((mask & tag) != 0) {
                break;
            }
            x--;
        }
        int lastWord = tag & (255 << (8 * x));
        lastWord = (lastWord >> (8 * x)) & 0xFF;
        lastWord = lastWord & 0xC0; // keep only the class bits
        // The top two bits give the class, e.g. 0x5F gives 0x40, which is class 1 (application).
        switch (lastWord) {
            case 0:
                result = 0;
                break;
            case 64:
                result = 1;
                break;
            case 128:
                result = 2;
                break;
            default:
                result = 3;
                break;
        }

        return result;
    }
}

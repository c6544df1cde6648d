package lib.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Text encodings.
 */
public final class Codec {

    private Codec() {
    }

    public static final class Hex {
        private static final char[] DIGITS = "0123456789abcdef".toCharArray();

        private Hex() {
        }

        /** The text's UTF-8 bytes as lowercase hex, two digits a byte. */
        public static String encode(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
                out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
            }
            return new String(out);
        }
    }
}

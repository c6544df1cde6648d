// Stand-in for the ePassport reader SDK: decodes a passport portrait with Android's decoders (JPEG yes, JPEG 2000 gives null).
package com.readePassport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class PassportImageDecoder {
    private PassportImageDecoder() {
    }

    public static Bitmap decode(InputStream in, int length, String mimeType) {
        return BitmapFactory.decodeStream(in);
    }
}

// Stand-in for the native library bitmap_convert (loaded by jacky.utils.BitmapConvert): the host cannot load the device's .so, so the same work (keep a bitmap's pixels outside the Java heap, turn them by 90, 180 or 270 degrees, give them back as a bitmap) is done here in Java.
package com.telrevex.pro.start;

import android.graphics.Bitmap;

import jacky.utils.BitmapConvert;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Registered in robolectric.properties. A stored bitmap is a buffer of its width, its height and
 * its ARGB pixels row by row; turning it rewrites the buffer with the sides swapped as needed.
 */
@Implements(BitmapConvert.class)
public class ShadowBitmapConvert {

    /**
     * Runs in place of the class's static block, so loading BitmapConvert loads no library.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("bitmap_convert") has no host library to load.
    }

    @Implementation
    protected ByteBuffer jniStoreBitmapData(Bitmap bitmap) {
        // A null bitmap stores nothing and returns a null buffer.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The layout is the width at byte 0, the height at byte 4, then w*h pixels of 4 bytes
        // each; a 3 by 2 bitmap takes 8 + 4 * 6 = 32 bytes.
        return write(ByteBuffer.allocate(8 + 4 * pixels.length), w, h, pixels);
    }

    @Implementation
    protected void jniFreeBitmapData(ByteBuffer buffer) {
        // The buffer is on the Java heap; the collector frees it.
    }

    @Implementation
    protected Bitmap jniGetBitmapFromStoredBitmapData(ByteBuffer buffer) {
        // Builds a new bitmap from a copy of the stored pixels; the buffer keeps its data and can
        // be turned or read again.
        int w = buffer.getInt(0);
        int h = buffer.getInt(4);
        return Bitmap.createBitmap(pixels(buffer), w, h, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void jniRotateBitmapCw90(ByteBuffer buffer) {
        int w = buffer.getInt(0), h = buffer.getInt(4);
        int[] from = pixels(buffer), to = new int[from.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixel (x, y) goes to row x, column h-1-y of the turned picture, which is h wide:
                // in a 3 by 2 picture the top-left pixel lands at index 1, the top-right of the 2
                // by 3 result.
                to[x * h + (h - 1 - y)] = from[y * w + x];
            }
        }
        // Width and height swap; the pixel count, and so the buffer's size, stays the same.
        write(buffer, h, w, to);
    }

    @Implementation
    protected void jniRotateBitmapCcw90(ByteBuffer buffer) {
        int w = buffer.getInt(0), h = buffer.getInt(4);
        int[] from = pixels(buffer), to = new int[from.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixel (x, y) goes to row w-1-x, column y: in a 3 by 2 picture the top-left pixel
                // lands at index 4, the bottom-left of the 2 by 3 result.
                to[(w - 1 - x) * h + y] = from[y * w + x];
            }
        }
        write(buffer, h, w, to);
    }

    @Implementation
    protected void jniRotateBitmap180(ByteBuffer buffer) {
        int w = buffer.getInt(0), h = buffer.getInt(4);
        int[] from = pixels(buffer), to = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            // Reversing the row-by-row order turns the picture half a turn, so width and height
            // stay as they were.
            to[from.length - 1 - i] = from[i];
        }
        write(buffer, w, h, to);
    }

    private static int[] pixels(ByteBuffer buffer) {
        // Reads w*h ints starting at byte 8 through a duplicate, so the caller's buffer position
        // is left alone.
        int[] pixels = new int[buffer.getInt(0) * buffer.getInt(4)];
        ByteBuffer view = buffer.duplicate();
        view.position(8);
        view.asIntBuffer().get(pixels);
        return pixels;
    }

    private static ByteBuffer write(ByteBuffer buffer, int w, int h, int[] pixels) {
        // Writes the header with absolute puts and the pixels through a duplicate, so the buffer's
        // position never moves and the same buffer can be passed again.
        buffer.putInt(0, w).putInt(4, h);
        ByteBuffer view = buffer.duplicate();
        view.position(8);
        view.asIntBuffer().put(pixels);
        return buffer;
    }
}

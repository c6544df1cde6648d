// Stand-in for Android's YUV encoder on the host: Robolectric has no YuvImage shadow, so compressToJpeg (native on a device) would write nothing; this one turns the NV21 frame into a JPEG as the device does.
package com.telrevex.pro.start;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Registered in robolectric.properties. Encodes the part of an NV21 frame inside rect. */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    /**
     * Robolectric injects the YuvImage being shadowed; its width, height, format and data drive
     * the encoding.
     */
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int width = image.getWidth(), height = image.getHeight();
        // Works on a copy because intersect changes the Rect it is called on, and the caller's
        // rect must stay as given.
        Rect r = new Rect(rect);
        // Writes nothing and fails for non-NV21 data or a rect wholly outside the frame. A rect
        // partly outside is clipped: (-10,0,50,40) on a 32x32 frame encodes (0,0,32,32).
        if (image.getYuvFormat() != ImageFormat.NV21 || !r.intersect(0, 0, width, height) || r.isEmpty()) {
            return false;
        }
        byte[] yuv = image.getYuvData();
        BufferedImage out = new BufferedImage(r.width(), r.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int luma = yuv[y * width + x] & 0xFF;
                // NV21 holds the full Y plane first, then one interleaved V,U pair per 2x2 pixel
                // block. So pixel (5,3) of a 640-wide frame reads its pair at width*height + 1*640
                // + 2*2.
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (yuv[uv] & 0xFF) - 128, u = (yuv[uv + 1] & 0xFF) - 128;
                // BT.601 full-range YUV-to-RGB coefficients; some Y/U/V combinations land outside
                // 0..255, hence the clamping.
                int red = clamp(luma + 1.402f * v), green = clamp(luma - 0.344f * u - 0.714f * v), blue = clamp(luma + 1.772f * u);
                out.setRGB(x - r.left, y - r.top, (red << 16) | (green << 8) | blue);
            }
        }
        try {
            // Passes on ImageIO's own answer, which is false when it finds no jpg writer; an
            // IOException from the stream also gives false.
            return ImageIO.write(out, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rounds before clamping, so 255.4 gives 255 and -3.7 gives 0.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}

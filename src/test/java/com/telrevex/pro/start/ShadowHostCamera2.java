// Stand-in for the device's Camera2 frames: Robolectric's Camera2 capture session takes no picture and its image reader holds no YUV frame; here a capture into an image reader hands the reader a YUV_420_888 frame of what the camera sees (the picture held, as ShadowHostCamera shows it).
package com.telrevex.pro.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/** Registered in robolectric.properties (the session and the reader). */
public final class ShadowHostCamera2 {

    /** The capture session the app keeps open, or null. */
    private static CameraCaptureSessionImpl open;

    private ShadowHostCamera2() {
    }

    /** Whether the app has a Camera2 session open, whose captures show the picture held. */
    static boolean capturing() {
        return open != null;
    }

    @Resetter
    public static void reset() {
        // Robolectric calls this between tests, so a session from one test does not count as open
        // in the next.
        open = null;
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {

        /**
         * The real session, compared on close so that only the recorded session clears the mark.
         */
        @RealObject
        private CameraCaptureSessionImpl session;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            // A repeating request, such as a running preview, is what marks the session as open.
            open = session;
            return super.setRepeatingRequest(request, callback, handler);
        }

        /** Each image reader the request targets gets a frame of what the camera sees. */
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
            // Only targets that belong to an image reader get a frame; other surfaces, such as a
            // preview, get nothing.
            for (Surface target : request.getTargets()) {
                // the native surface knows the image reader it belongs to
                Object surface = Shadow.extract(target);
                // A surface shadow without this field counts as having no reader.
                Object reader = ReflectionHelpers.hasField(surface.getClass(), "containerImageReader")
                        ? ReflectionHelpers.getField(surface, "containerImageReader") : null;
                // The reader may be held directly or inside an AtomicReference; both forms are
                // unwrapped.
                if (reader instanceof AtomicReference) {
                    reader = ((AtomicReference<?>) reader).get();
                }
                if (reader instanceof ImageReader) {
                    // The frame is made at the reader's own size, so it matches the planes the app
                    // reads.
                    ImageReader r = (ImageReader) reader;
                    ((Reader) Shadow.extract(r)).take(ShadowHostCamera.takeFrame(r.getWidth(), r.getHeight()));
                }
            }
            // The callback is never called; 1 is returned as the capture's sequence id.
            return 1;
        }

        @Implementation
        @Override
        protected void close() {
            // Closing an older session after a newer one has started leaves the newer one marked.
            if (open == session) {
                open = null;
            }
            super.close();
        }
    }

    /** The app's image reader: a frame taken is the next image it hands out. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, shadowPicker = Reader.Picker.class,
            callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {

        /**
         * The real reader, whose weak reference is passed to the event call.
         */
        @RealObject
        private ImageReader reader;
        /**
         * Volatile because take and acquireLatestImage may be called from different threads.
         */
        private volatile byte[] frame;

        /** Takes an NV21 frame and tells the reader's listener, as the camera's producer does. */
        void take(byte[] nv21) {
            frame = nv21;
            // postEventFromNative is the entry the reader uses for a new image, so its listener is
            // told just as for a real frame.
            ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(reader)));
        }

        @Implementation
        protected Image acquireLatestImage() {
            byte[] f = frame;
            // Each frame is handed out once; a second call without a new capture goes to the real
            // reader.
            frame = null;
            // The @Direct reflector calls ImageReader's own method rather than this shadow, so the
            // fallback does not recurse.
            return f == null ? reflector(ReaderReflector.class, reader).acquireLatestImage()
                    : new Frame(reader.getWidth(), reader.getHeight(), reader.getImageFormat(), f);
        }

        @ForType(ImageReader.class)
        interface ReaderReflector {
            @Direct
            Image acquireLatestImage();
        }

        public static final class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                // Robolectric picks either the legacy ShadowImageReader or this class, depending
                // on its graphics mode.
                super(ShadowImageReader.class, Reader.class);
            }
        }
    }

    /** A YUV_420_888 image over an NV21 frame: the luminance plane, then U and V interleaved (pixel stride 2). */
    private static final class Frame extends Image {
        private final int width, height, format;
        private final Plane[] planes;

        Frame(int width, int height, int format, byte[] nv21) {
            this.width = width;
            this.height = height;
            this.format = format;
            // For a 4 by 2 frame, y = 8 and uv = 3: V is read from bytes 8 and 10, and U from 9
            // and 11; the length ends the U slice at 9 + 3 = 12, the end of the array.
            int y = width * height, uv = y / 2 - 1;
            // The planes go in Y, U, V order; U starts one byte after V because NV21 puts V first
            // in each pair.
            planes = new Plane[]{plane(nv21, 0, y, 1, width), plane(nv21, y + 1, uv, 2, width), plane(nv21, y, uv, 2, width)};
        }

        private static Plane plane(byte[] data, int offset, int length, int pixelStride, int rowStride) {
            // slice makes position 0 the plane's first byte; the buffer shares the frame's array,
            // so nothing is copied.
            ByteBuffer buffer = ByteBuffer.wrap(data, offset, length).slice();
            return new Plane() {
                @Override
                public int getRowStride() {
                    // Chroma rows also span width bytes, because U and V alternate across each
                    // row.
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // The clock is read on every call, so the timestamp is not fixed for a frame.
            return System.nanoTime();
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}

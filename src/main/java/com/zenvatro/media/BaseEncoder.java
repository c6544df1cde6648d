/*
 * Wraps one MediaCodec encoder through its life. prepare takes the subclass format and creates the
 * codec by name or by type. It configures the codec for encoding, runs the subclass hook, starts
 * it, and keeps it only once fully started. The buffer methods pass straight to that codec and
 * throw until prepare succeeds and again after release. stop ends encoding but keeps the codec, so
 * release must follow.
 */
package com.zenvatro.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder built from {@link #createMediaFormat()}: the codec given by name (or, when
 * none or unknown, the platform's encoder for the format's MIME type) is configured and started in
 * {@link #prepare()}. The owner feeds and drains it synchronously through the buffer methods.
 */
abstract class BaseEncoder implements Encoder {

    private final String codecName;
    private MediaCodec encoder;
    private Callback callback;

    BaseEncoder(String codecName) {
        this.codecName = codecName;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The output format of this encoder (MIME type, bit rate ...). */
    protected abstract MediaFormat createMediaFormat();

    /** Called after configure and before start, e.g. to create the input surface. */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    @Override
    public void prepare() throws IOException {
        // prepare can run again only after release has cleared the codec; stop alone does not.
        if (encoder != null) {
            throw new IllegalStateException("prepared encoder");
        }
        MediaFormat format = createMediaFormat();
        MediaCodec codec = createEncoder(format.getString(MediaFormat.KEY_MIME));
        try {
            // No output surface and no crypto; the flag makes the codec an encoder, and the hook
            // below sees it configured but not yet started.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            onEncoderConfigured(codec);
            codec.start();
        } catch (RuntimeException e) {
            // A failed setup releases the half-built codec, and the field stays null.
            codec.release();
            throw e;
        }
        encoder = codec;
    }

    private MediaCodec createEncoder(String mimeType) throws IOException {
        // A name the platform rejects falls back to lookup by MIME type, which itself may still
        // throw.
        if (codecName != null) {
            try {
                return MediaCodec.createByCodecName(codecName);
            } catch (IOException | IllegalArgumentException e) {
                // fall back to the platform's choice for the type
            }
        }
        return MediaCodec.createEncoderByType(mimeType);
    }

    protected final MediaCodec getEncoder() {
        if (encoder == null) {
            throw new IllegalStateException("encoder not prepared");
        }
        return encoder;
    }

    /** Reports an asynchronous failure to the callback. */
    protected final void notifyError(Exception e) {
        Callback cb = callback;
        if (cb != null) {
            cb.onError(this, e);
        }
    }

    final int dequeueInputBuffer(long timeoutUs) {
        return getEncoder().dequeueInputBuffer(timeoutUs);
    }

    final ByteBuffer getInputBuffer(int index) {
        return getEncoder().getInputBuffer(index);
    }

    final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        getEncoder().queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    final int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return getEncoder().dequeueOutputBuffer(info, timeoutUs);
    }

    final MediaFormat getOutputFormat() {
        return getEncoder().getOutputFormat();
    }

    final ByteBuffer getOutputBuffer(int index) {
        return getEncoder().getOutputBuffer(index);
    }

    final void releaseOutputBuffer(int index) {
        // false: the buffer goes back to the codec without being rendered to a surface.
        getEncoder().releaseOutputBuffer(index, false);
    }

    @Override
    public void stop() {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                // already stopped or never started
            }
        }
    }

    @Override
    public void release() {
        if (encoder != null) {
            // Clearing the field makes a second release do nothing and makes getEncoder throw.
            encoder.release();
            encoder = null;
        }
    }
}

/*
 * Gives BaseEncoder the video format and owns the input surface made between configure and start,
 * which lives until release.
 */
package com.zenvatro.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * Video encoder fed through an input surface (the virtual display draws into it).
 */
class VideoEncoder extends BaseEncoder {
    private final VideoEncodeConfig mConfig;
    private Surface mSurface;

    VideoEncoder(VideoEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        // createInputSurface must come after configure and before start, which is why it sits in
        // this hook.
        mSurface = encoder.createInputSurface();
    }

    /** The surface to draw frames into; valid after prepare. */
    Surface getInputSurface() {
        if (mSurface == null) {
            throw new IllegalStateException("encoder not prepared");
        }
        return mSurface;
    }

    void signalEndOfInputStream() {
        // Surface input has no input buffers to flag, so the end of stream is signalled on the
        // codec itself.
        getEncoder().signalEndOfInputStream();
    }

    @Override
    public void release() {
        if (mSurface != null) {
            // The surface is released before the codec.
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }
}

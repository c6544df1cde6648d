/*
 * Builds an encoder on BaseEncoder that takes both its codec name and its MediaFormat from an
 * AudioEncodeConfig.
 */
package com.zenvatro.media;

import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {
    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}

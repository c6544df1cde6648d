/*
 * Immutable microphone-encoder settings that build the MediaFormat the audio encoder is configured
 * with.
 */
package com.zenvatro.media;

import android.media.MediaFormat;

/**
 * Settings of the microphone audio encoder: codec name (null lets the platform choose), MIME type,
 * bit rate (bit/s), sample rate (Hz), channel count and AAC profile.
 */
class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;

    /**
     * No value is checked here; an unsupported combination shows up only when a codec is
     * configured with toFormat's result.
     */
    AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate, int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    MediaFormat toFormat() {
        // codecName is not part of the format; only type, sample rate, channels, AAC profile and
        // bit rate go in.
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{codecName='" + codecName + "', mimeType='" + mimeType + "', bitRate=" + bitRate
                + ", sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", profile=" + profile + "}";
    }
}

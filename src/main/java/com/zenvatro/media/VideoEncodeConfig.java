/*
 * Holds the screen encoder's settings. It turns them into a surface-input MediaFormat and can test
 * a named encoder against them by scanning the platform's codec list.
 */
package com.zenvatro.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

/**
 * Settings of the screen video encoder: size, bit rate (bit/s), frame rate, key-frame interval
 * (s), codec name (null lets the platform choose), MIME type and an optional profile/level.
 */
class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                      String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        // Surface color format, because frames arrive through an input surface rather than byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level go in only together and only when both are non-zero; otherwise the
        // format carries neither.
        if (codecProfileLevel != null && codecProfileLevel.profile != 0 && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }

    /**
     * Whether the named encoder can take this configuration: it handles the MIME type, the size
     * and frame rate, and a bit rate in its range.
     */
    boolean checkMediaCodecName(String name) {
        if (name == null) {
            return false;
        }
        // The first encoder with exactly this name decides; a name that is missing or belongs only
        // to a decoder gives false.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !name.equals(info.getName())) {
                continue;
            }
            try {
                // getCapabilitiesForType throws IllegalArgumentException when the codec does not
                // handle mimeType, caught below.
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
                MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
                if (video == null) {
                    return false;
                }
                Range<Integer> bitrates = video.getBitrateRange();
                // Size and frame rate are checked together, and the bit rate must lie within the
                // inclusive range; profile, level and key-frame interval are not checked.
                return video.areSizeAndRateSupported(width, height, framerate)
                        && bitrates.contains(bitrate);
            } catch (IllegalArgumentException e) {
                // the encoder does not handle the type
                return false;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" + width + "x" + height + ", bitrate=" + bitrate + ", framerate=" + framerate
                + ", iframeInterval=" + iframeInterval + ", codecName='" + codecName + "', mimeType='" + mimeType + "'}";
    }
}

/*
 * Runs a whole recording on one worker thread. record makes the video encoder's surface the
 * display's target and optionally starts the audio encoder and microphone. It then opens the
 * muxer, and loop feeds sound and drains both encoders until each hands out its end-of-stream or
 * the quit wait runs out. Samples wait in a pending list until every expected track has a format,
 * since the muxer starts only then. Teardown happens in record's finally block, which always ends
 * with onStop; quit only sets a flag the loop polls.
 */
package com.zenvatro.media;

import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.zenvatro.log.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the virtual display (and, with an audio config, the microphone) into an MP4 file with
 * MediaCodec encoders and a MediaMuxer, on its own thread. {@link #start()} begins, {@link #quit()}
 * ends the streams and finishes the file; the callback hears when writing starts, each written
 * video frame time, and the stop (with the error, or null after a normal quit).
 */
class ScreenRecorder {

    interface Callback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }

    /**
     * 10 ms per dequeue, so one loop pass blocks only briefly when nothing is ready.
     */
    private static final long TIMEOUT_US = 10_000;
    /** How long a quit waits for the encoders to hand out their last samples. */
    private static final long EOS_WAIT_MS = 3_000;

    private final VideoEncodeConfig videoConfig;
    private final AudioEncodeConfig audioConfig;
    private final VirtualDisplay virtualDisplay;
    private final String dstPath;

    /**
     * Set and read from different threads; every use copies it into a local first.
     */
    private volatile Callback callback;
    private volatile boolean quit;
    private Thread worker;

    // state of the worker thread
    private MediaMuxer muxer;
    /**
     * Decides whether samples are written or queued, and whether the muxer is stopped at the end.
     */
    private boolean muxerStarted;
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * -1 so a first timestamp of 0 is accepted unchanged.
     */
    private long lastVideoPts = -1;
    private long lastAudioPts = -1;
    /**
     * Copies of samples encoded before the muxer started, in arrival order.
     */
    private final List<Pending> pending = new ArrayList<>();

    private static final class Pending {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        Pending(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.video = video;
            this.data = data;
            this.info = info;
        }
    }

    ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, VirtualDisplay display, String dstPath) {
        this.videoConfig = video;
        this.audioConfig = audio;
        this.virtualDisplay = display;
        this.dstPath = dstPath;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    synchronized void start() {
        // A second start throws, so there is only ever one worker per recorder.
        if (worker != null) {
            throw new IllegalStateException("recorder already started");
        }
        worker = new Thread(this::record, "ScreenRecorder");
        worker.start();
    }

    /** Ends the recording; the file is finished on the recorder thread, then onStop follows. */
    void quit() {
        // Seen at the top of the loop's next pass, or at its first pass if set before the loop
        // begins.
        quit = true;
    }

    private void record() {
        Throwable error = null;
        VideoEncoder video = null;
        AudioEncoder audio = null;
        AudioRecord mic = null;
        try {
            video = new VideoEncoder(videoConfig);
            video.prepare();
            virtualDisplay.setSurface(video.getInputSurface());
            if (audioConfig != null) {
                audio = new AudioEncoder(audioConfig);
                audio.prepare();
                mic = createMic(audioConfig);
                mic.startRecording();
            }
            // Created after both inputs run; if an earlier step throws, muxer stays null and only
            // what was prepared is cleaned up.
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            loop(video, audio, mic);
        } catch (Throwable t) {
            Logger.w("ScreenRecorder failed", t);
            error = t;
        } finally {
            try {
                // Detached first, so the display stops drawing into a surface that is about to be
                // released.
                virtualDisplay.setSurface(null);
            } catch (RuntimeException ignore) {
                // display already released
            }
            if (mic != null) {
                try {
                    mic.stop();
                } catch (IllegalStateException ignore) {
                    // never started
                }
                mic.release();
            }
            if (video != null) {
                video.stop();
                video.release();
            }
            if (audio != null) {
                audio.stop();
                audio.release();
            }
            if (muxer != null) {
                try {
                    // A muxer that never received all its tracks was never started, so stop is
                    // skipped for it.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    // A stop failure is reported only when nothing failed before, so the first
                    // error is the one passed on.
                    if (error == null) {
                        error = e;
                    }
                }
                muxer.release();
                muxer = null;
            }
            Callback cb = callback;
            if (cb != null) {
                // Runs on the worker thread; error is null after a normal end, including one cut
                // short by the end-of-stream wait.
                cb.onStop(error);
            }
        }
    }

    private static AudioRecord createMic(AudioEncodeConfig config) {
        // Any channel count other than 2 records mono.
        int channelMask = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for parameters the device rejects.
        if (minSize <= 0) {
            throw new IllegalStateException("microphone does not support " + config);
        }
        // Twice the minimum, but at least 8192 bytes: a minimum of 3584 gives 8192, one of 6000
        // gives 12000.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize * 2, 8192));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("microphone not available");
        }
        return record;
    }

    private void loop(VideoEncoder video, AudioEncoder audio, AudioRecord mic) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean videoDone = false;
        boolean audioDone = audio == null;
        boolean audioInputDone = audio == null;
        boolean endSignalled = false;
        long quitAt = 0;
        while (!videoDone || !audioDone) {
            if (quit && !endSignalled) {
                // Happens once; quitAt starts the EOS_WAIT_MS clock, and endSignalled makes
                // feedAudio queue the audio end.
                video.signalEndOfInputStream();
                endSignalled = true;
                quitAt = System.currentTimeMillis();
            }
            // After the wait, the loop gives up on the missing end markers; record still finishes
            // the file from what was written.
            if (endSignalled && System.currentTimeMillis() - quitAt > EOS_WAIT_MS) {
                Logger.w("ScreenRecorder: encoders did not end in time");
                break;
            }
            if (!audioInputDone) {
                audioInputDone = feedAudio(audio, mic, endSignalled);
            }
            if (!videoDone) {
                videoDone = drain(video, true, info);
            }
            if (!audioDone) {
                audioDone = drain(audio, false, info);
            }
        }
    }

    /** Moves one buffer of microphone sound into the audio encoder; true once the end was queued. */
    private boolean feedAudio(AudioEncoder audio, AudioRecord mic, boolean end) {
        int index = audio.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = audio.getInputBuffer(index);
        buffer.clear();
        // Once the end is signalled, nothing more is read and an empty buffer carries the
        // end-of-stream flag.
        int read = end ? 0 : mic.read(buffer, buffer.remaining());
        if (read < 0) {
            // Negative read results are error codes and become an empty buffer.
            read = 0;
        }
        int bytesPerFrame = 2 * Math.max(1, audioConfig.channelCount);
        // The clock is read after read returns, so subtracting the read's duration dates the
        // buffer to its first sample: 4096 bytes of 16-bit stereo at 44100 Hz are 1024 frames,
        // 23219 µs.
        long durationUs = read / bytesPerFrame * 1_000_000L / audioConfig.sampleRate;
        long ptsUs = Math.max(0, System.nanoTime() / 1000 - durationUs);
        audio.queueInputBuffer(index, 0, read, ptsUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return end;
    }

    /** Writes what the encoder has ready; true once its end of stream came out. */
    private boolean drain(BaseEncoder encoder, boolean isVideo, MediaCodec.BufferInfo info) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // The loop returns only when nothing is ready (false) or after the end-of-stream
            // buffer (true).
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(isVideo, encoder.getOutputFormat());
                continue;
            }
            // Other informational codes are skipped.
            if (index < 0) {
                continue;
            }
            ByteBuffer data = encoder.getOutputBuffer(index);
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Zeroing the size keeps a config buffer from being written, while its flags,
            // end-of-stream included, still count.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // the codec config is already in the track format
                info.size = 0;
            }
            if (info.size > 0 && data != null) {
                data.position(info.offset);
                data.limit(info.offset + info.size);
                write(isVideo, data, info);
            }
            // Released only after write has handed the data to the muxer or copied it.
            encoder.releaseOutputBuffer(index);
            if (eos) {
                return true;
            }
        }
    }

    private void addTrack(boolean isVideo, MediaFormat format) {
        if (muxerStarted) {
            // The muxer cannot take tracks after starting, so a late format change ends the
            // recording through record's error path.
            throw new IllegalStateException("output format changed after the muxer started");
        }
        if (isVideo) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        // With audio configured the muxer waits for both formats; without it, the video format
        // alone starts it.
        if (videoTrack >= 0 && (audioConfig == null || audioTrack >= 0)) {
            muxer.start();
            muxerStarted = true;
            Callback cb = callback;
            if (cb != null) {
                cb.onStart();
            }
            // Queued samples are written right after start, before any newer sample.
            for (Pending p : pending) {
                writeSample(p.video, p.data, p.info);
            }
            pending.clear();
        }
    }

    private void write(boolean isVideo, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            // keep a copy until every track is known
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            copy.put(data);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            // The copy begins at offset 0; size, time and flags are kept.
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            pending.add(new Pending(isVideo, copy, copyInfo));
            return;
        }
        writeSample(isVideo, data, info);
    }

    private void writeSample(boolean isVideo, ByteBuffer data, MediaCodec.BufferInfo info) {
        // the muxer wants rising times on each track
        long last = isVideo ? lastVideoPts : lastAudioPts;
        // Example: with a last time of 5000 µs, a sample at 4990 becomes 5001; the passed info is
        // changed in place.
        if (info.presentationTimeUs <= last) {
            info.presentationTimeUs = last + 1;
        }
        muxer.writeSampleData(isVideo ? videoTrack : audioTrack, data, info);
        if (isVideo) {
            lastVideoPts = info.presentationTimeUs;
            Callback cb = callback;
            if (cb != null) {
                cb.onRecording(info.presentationTimeUs);
            }
        } else {
            lastAudioPts = info.presentationTimeUs;
        }
    }
}

/*
 * Writes encoded audio and video samples to an MP4 through Android's MediaMuxer. Callers first
 * register the format of each expected track. The muxer starts, and its writer thread launches,
 * only once every expected track has been added. Encoder callbacks then queue samples into a
 * shared synchronized list, which the writer thread drains in arrival order, pausing 10 ms between
 * passes. finish only clears the running flag; the writer thread itself writes the end-of-stream
 * markers, stops and releases the muxer, and requests a media scan.
 */
package com.veldano.streaming.source;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(18)
class MediaMuxerWriter extends VideoFileWriter implements Runnable {
    private static final String TAG = "R5 Video Muxer/Writer";
    private MediaMuxer muxer;
    private AtomicBoolean running;
    /**
     * The first queued sample creates this list. The writer thread sets it to null after the final
     * drain, which is what ends its outer loop.
     */
    private List pendingSamples;
    /**
     * Track values: -10 means no track of that kind is expected, -1 means expected but not yet
     * added, and 0 or more is the index returned by addTrack.
     */
    private int audioTrack;
    private int videoTrack;
    private boolean acceptingAudio;
    private Thread writerThread;

    MediaMuxerWriter(Context context, String outputPath) {
        super(context, outputPath);
        this.initMuxer(true, true);
    }

    MediaMuxerWriter(Context context, String outputPath, boolean hasAudio, boolean hasVideo) {
        super(context, outputPath);
        this.initMuxer(hasAudio, hasVideo);
    }

    private void initMuxer(boolean hasAudio, boolean hasVideo) {
        this.running = new AtomicBoolean(false);
        try {
            // If creation fails, muxer stays null, and both add*Format methods then return without
            // starting anything.
            this.muxer = new MediaMuxer(this.getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.videoTrack = !hasVideo ? -10 : -1;
        this.audioTrack = !hasAudio ? -10 : -1;
        // audio samples are held back until the first video sample arrives, unless there is no video
        this.acceptingAudio = !hasVideo;
    }

    private void startMuxer() {
        this.muxer.start();
        this.running.set(true);
        this.writerThread = new Thread(this);
        this.writerThread.start();
    }

    @Override
    public void finish() {
        // This only clears the flag. The writer thread then drains the queue, writes end-of-stream
        // markers, and stops and releases the muxer. A muxer that never started is released here.
        if (this.muxer != null && this.running.get()) {
            this.running.set(false);
        } else if (this.muxer != null) {
            this.muxer.release();
            this.muxer = null;
        }
    }

    public void addAudioFormat(MediaFormat format) {
        if (!this.running.get()) {
            if (this.muxer == null) {
                return;
            }

            // A track is added only once, because after addTrack the index is 0 or more and later
            // calls skip this branch.
            if (this.audioTrack > -10 && this.audioTrack < 0) {
                this.audioTrack = this.muxer.addTrack(format);
            }

            // The muxer starts once video is already added or is not expected at all. With
            // hasVideo false, videoTrack is -10, so the first audio format starts the muxer.
            if (this.videoTrack > -1 || this.videoTrack == -10) {
                this.startMuxer();
            }
        }
    }

    public void addVideoFormat(MediaFormat format, int orientation) {
        if (!this.running.get()) {
            if (this.muxer == null) {
                return;
            }

            if (this.videoTrack > -10 && this.videoTrack < 0) {
                this.videoTrack = this.muxer.addTrack(format);
                // MediaMuxer accepts an orientation hint only before start, and this branch runs
                // only while the muxer is not running.
                this.muxer.setOrientationHint(orientation);
            }

            if (this.audioTrack > -1 || this.audioTrack == -10) {
                this.startMuxer();
            }
        }
    }

    public synchronized void queueVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        this.acceptingAudio = true;
        if (this.pendingSamples == null) {
            this.pendingSamples = Collections.synchronizedList(new ArrayList());
        }

        // The track index is captured when the sample is queued, not when it is written.
        this.pendingSamples.add(new MuxSample(buffer, info, this.videoTrack));
    }

    public synchronized void queueAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Audio samples are returned without being stored, so audio from before the first video
        // sample never reaches the file.
        if (!this.acceptingAudio) {
            return;
        }
        if (this.pendingSamples == null) {
            this.pendingSamples = Collections.synchronizedList(new ArrayList());
        }

        this.pendingSamples.add(new MuxSample(buffer, info, this.audioTrack));
    }

    @Override
    public void run() {
        // The loop keeps going after finish for as long as the list exists, so samples already
        // queued still get written.
        while (this.running.get() || this.pendingSamples != null) {
            while (this.pendingSamples != null && this.pendingSamples.size() > 0) {
                // Removing from index 0 keeps samples in arrival order.
                MuxSample sample = (MuxSample) this.pendingSamples.remove(0);

                try {
                    this.muxer.writeSampleData(sample.track, sample.buffer, sample.info);
                    continue;
                } catch (Exception e) {
                    // a sample the muxer rejects is dropped, so the queue moves on
                    Log.e(TAG, "Dropped a sample: " + e.getMessage());
                }
                // The inner loop stops after a failed write, so the remaining samples wait for the
                // next pass.
                break;
            }
            if (this.running.get()) {
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                }
            } else {
                // Once finished, the loop goes straight back with no sleep until the queue is
                // empty, then nulls the list to exit.
                if (this.pendingSamples != null && this.pendingSamples.size() >= 1) {
                    continue;
                }

                this.pendingSamples = null;
            }
        }

        // end-of-stream marker for each track
        MediaCodec.BufferInfo endInfo = new MediaCodec.BufferInfo();
        endInfo.set(0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
        // End-of-stream markers go only to tracks that were actually added, meaning an index of 0
        // or more.
        if (this.videoTrack > -1) {
            this.muxer.writeSampleData(this.videoTrack, emptyBuffer, endInfo);
        }

        if (this.audioTrack > -1) {
            this.muxer.writeSampleData(this.audioTrack, emptyBuffer, endInfo);
        }

        this.muxer.stop();
        this.muxer.release();
        this.muxer = null;
        Log.d(TAG, "Ended file write");
        this.scanOutputFile();
        this.writerThread = null;
    }
}

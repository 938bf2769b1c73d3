/*
 * Feeds MediaMuxerWriter formats and encoded samples the way a codec would. It then waits for the
 * writer to release its muxer and reads the file written under the public Movies folder. The first
 * test checks when muxing starts and which samples make it into the file. The second checks that
 * finish still completes when the output can't be opened or a sample arrives before its track
 * exists.
 */
package com.veldano.streaming.source;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The encoder-fed recording through the host's MediaMuxer (Robolectric's writes the samples' bytes as they come). */
@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWriterTest {

    /**
     * Offset is 0, so the first size bytes of the wrapped buffer count as the sample.
     */
    static MediaCodec.BufferInfo info(int size, long timeUS, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, timeUS, flags);
        return info;
    }

    @Test
    public void startsWithEveryFormatInAndAudioWaitsForTheFirstVideoSample() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaMuxerWriter writer = new MediaMuxerWriter(context, "clips/muxed.mp4", true, true);
        // The private running flag shows whether the writer has started muxing.
        AtomicBoolean running = ReflectionHelpers.getField(writer, "running");
        writer.addAudioFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1));
        // With only the audio format in, the writer must not have started yet.
        assertFalse(running.get());
        // Sent before the start, "early" must not reach the file; the expected bytes below contain
        // no such sample.
        writer.queueAudioSample(ByteBuffer.wrap("early".getBytes()), info(5, 0, 0));
        writer.addVideoFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), 90);
        assertTrue(running.get());

        // frame0 is a key frame at 0 µs; audio0 and frame1 follow in time order and must land in
        // the file in that order.
        writer.queueVideoSample(ByteBuffer.wrap("frame0".getBytes()), info(6, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME));
        writer.queueAudioSample(ByteBuffer.wrap("audio0".getBytes()), info(6, 1000, 0));
        writer.queueVideoSample(ByteBuffer.wrap("frame1".getBytes()), info(6, 66000, 0));
        writer.finish();
        // finish returns before writing ends; this polls up to 5 s (500 × 10 ms) for the private
        // muxer field to become null.
        for (int i = 0; i < 500 && ReflectionHelpers.getField(writer, "muxer") != null; i++) Thread.sleep(10);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clips/muxed.mp4");
        assertEquals("frame0audio0frame1", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aMuxerThatCannotOpenOrRejectsASampleStillEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        // A plain file at "taken" means the folder for taken/rec.mp4 can't be created; the test
        // only needs finish to return.
        new File(movies, "taken").createNewFile(); // a file where the folder should be
        MediaMuxerWriter unwritable = new MediaMuxerWriter(context, "taken/rec.mp4", true, true);
        unwritable.addAudioFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1));
        unwritable.finish();

        MediaMuxerWriter writer = new MediaMuxerWriter(context, "clips/rejected.mp4", false, true);
        // Queued before addVideoFormat, this sample has no track yet and must be left out of the
        // file.
        writer.queueVideoSample(ByteBuffer.wrap("no track yet".getBytes()), info(12, 0, 0));
        writer.addVideoFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), 0);
        writer.queueVideoSample(ByteBuffer.wrap("frame0".getBytes()), info(6, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME));
        writer.finish();
        for (int i = 0; i < 300 && ReflectionHelpers.getField(writer, "muxer") != null; i++) Thread.sleep(10);
        // Only the sample sent after the track was added may appear.
        assertEquals("frame0", new String(Files.readAllBytes(new File(movies, "clips/rejected.mp4").toPath())));
    }
}

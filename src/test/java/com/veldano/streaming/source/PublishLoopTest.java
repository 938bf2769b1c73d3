/*
 * Runs PublishLoop on its own thread against a ConnectedStream that records each write as a
 * string. The test fills the publisher's audio and video queues and compares what was written. The
 * expected lists fix the interleaving, the timestamp units and the flush on a frame's last packet.
 * They also fix what happens on a write error and while video is paused.
 */
package com.veldano.streaming.source;

import com.veldano.streaming.R5Connection;
import com.veldano.streaming.R5Stream;
import com.veldano.streaming.media.IDataSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The publish loop as the SDK starts it once a stream has connected (its network is ready). */
@RunWith(RobolectricTestRunner.class)
public class PublishLoopTest {

    /** A connected stream that keeps what the loop writes; it can be made to fail on video. */
    static class ConnectedStream extends R5Stream {
        /**
         * Appended on the loop's thread and read on the test thread, so a thread-safe list is
         * used.
         */
        final List<String> written = new CopyOnWriteArrayList<>();
        volatile boolean failing, stopped;

        ConnectedStream() {
            super(new R5Connection(null));
        }

        @Override
        public boolean getNetworkIsReady() {
            return true;
        }

        @Override
        public void write(Object source, byte[] data, int offset, int length, long timestamp, int kind) {
            // The six-argument write is the audio path; each record reads "audio <timestamp>
            // <bytes>".
            written.add("audio " + timestamp + " " + new String(data, offset, length));
        }

        @Override
        public void write(Object source, byte[] data, int offset, int length, long timestamp, int kind, boolean flush) {
            // With failing set, a video write throws; the first test expects that to end the loop
            // and stop the stream.
            if (failing) throw new IllegalStateException("connection lost");
            written.add("video " + timestamp + " " + new String(data, offset, length) + (flush ? " flush" : ""));
        }

        @Override
        public void stop() {
            stopped = true;
        }
    }

    /**
     * One packet per string, holding that string's bytes, all at timeUS.
     */
    static IDataSink.PacketDataGroup group(long timeUS, String... packets) {
        IDataSink.PacketDataGroup group = new IDataSink.PacketDataGroup();
        group.timeUS = timeUS;
        for (String p : packets) {
            IDataSink.PacketData data = new IDataSink.PacketData();
            data.outData = p.getBytes();
            group.packets.add(data);
        }
        return group;
    }

    /** Starts the loop for a camera and an 8 kHz microphone and waits past its first 200 ms. */
    static Thread startLoop(R5Publisher publisher, ConnectedStream stream) throws InterruptedException {
        publisher.stream = stream;
        publisher.videosource = new R5Camera(null, 64, 48);
        publisher.audiosource = new R5Microphone();
        publisher.audiosource.format.sampleRate = 8000;
        Thread loop = new Thread(new PublishLoop(publisher));
        loop.start();
        while (!publisher.doRun) Thread.sleep(1);
        Thread.sleep(250); // the loop drops audio during its first 200 ms
        return loop;
    }

    @Test
    public void audioLeadsUpToEachFrameAndAnErrorStopsTheStream() throws Exception {
        ConnectedStream stream = new ConnectedStream();
        R5Publisher publisher = new R5Publisher();
        Thread loop = startLoop(publisher, stream);

        publisher.audioQueue.addAll(Arrays.asList(group(0, "a0"), group(50000, "a1"), group(150000, "a2")));
        publisher.videoQueue.addAll(Arrays.asList(group(0, "sps", "idr"), group(100000, "p1"), group(200000, "p2")));
        // Audio times become 8 kHz sample counts (50000 µs → 400, 150000 µs → 1200) and video
        // times a 90 kHz clock (100000 µs → 9000). A frame's packets go out in order with flush
        // only on the last. Audio stamped before the next frame (a0, a1 before p1 at 100000 µs) is
        // written ahead of it.
        List<String> expected = Arrays.asList("video 0 sps", "video 0 idr flush", "audio 0 a0", "audio 400 a1",
                "video 9000 p1 flush", "audio 1200 a2", "video 18000 p2 flush");
        // Polls up to 5 s for all seven writes.
        for (int i = 0; i < 500 && stream.written.size() < expected.size(); i++) Thread.sleep(10);
        assertEquals(expected, stream.written);
        // With both queues drained the loop must keep running, waiting for more.
        assertTrue(loop.isAlive());

        stream.failing = true;
        publisher.audioQueue.add(group(250000, "a3"));
        // a3 at 250000 µs (2000 samples) precedes p3 at 300000 µs, so it is written before p3's
        // write throws.
        publisher.videoQueue.add(group(300000, "p3"));
        loop.join(5000);
        assertFalse(loop.isAlive());
        // The error must end the thread and call stop on the stream.
        assertTrue(stream.stopped);
        assertEquals("audio 2000 a3", stream.written.get(expected.size()));
    }

    @Test
    public void pausedVideoIsDrainedWhileAudioGoesOn() throws Exception {
        ConnectedStream stream = new ConnectedStream();
        R5Publisher publisher = new R5Publisher();
        // Set before the loop starts, so every video group is taken off the queue without being
        // written.
        publisher.videoPaused = true;
        Thread loop = startLoop(publisher, stream);

        publisher.videoQueue.addAll(Arrays.asList(group(0, "p0"), group(100000, "p1")));
        for (int i = 0; i < 2; i++) {
            publisher.audioQueue.add(group(i * 100000, "a" + i));
            // Each audio group is added only after the previous one was written, waiting up to 5 s
            // each time.
            for (int j = 0; j < 500 && stream.written.size() <= i; j++) Thread.sleep(10);
        }
        for (int i = 0; i < 500 && !publisher.videoQueue.isEmpty(); i++) Thread.sleep(10);
        publisher.doRun = false;
        loop.join(5000);
        assertTrue(publisher.videoQueue.isEmpty());
        // Only audio reaches the stream; 100000 µs at 8 kHz is 800.
        assertEquals(Arrays.asList("audio 0 a0", "audio 800 a1"), stream.written);
    }
}

/*
 * Checks R5BandwidthDetection against a local MediaServer. One test expects checkSpeeds to report
 * a download and an upload figure. The other expects checkDownloadSpeed to report a single failure
 * when nothing listens at the host. Results turns the listener callbacks into a latch that the
 * test thread waits on.
 */
package com.veldano.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.BindException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The speed check against the media server stand-in. R5BandwidthDetection always uses port 5080, so
 * the stand-in listens on 5080 of a random loopback address (127.x.y.z), which leaves 127.0.0.1:5080
 * and other runs alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class R5BandwidthDetectionTest {

    /** Collects what a check reports. */
    static class Results implements R5BandwidthDetection.CallbackListener {
        /**
         * Slot 0 holds the download figure and slot 1 the upload figure, going by the printed
         * labels; -1 means that slot was never reported.
         */
        final int[] speeds = {-1, -1};
        volatile Error error;
        final CountDownLatch done;

        Results(int reports) {
            done = new CountDownLatch(reports);
        }

        @Override
        public void onSuccess(int averageBits) {
            speeds[0] = averageBits;
            done.countDown();
        }

        /**
         * A failure drains the whole latch, so await returns at once however many reports were
         * still expected.
         */
        @Override
        public void onFailure(Error error) {
            this.error = error;
            while (done.getCount() > 0) done.countDown();
        }

        @Override
        public void onSuccess(int index, int averageBits) {
            speeds[index] = averageBits;
            done.countDown();
        }
    }

    /**
     * Draws random 127.x.y.z addresses, with x and z in 1..254 and y in 0..255. When server is
     * non-null it binds a MediaServer to port 5080 there and stores it in server[0]. With null it
     * returns the first address drawn, unbound, so nothing answers on it.
     */
    private static String freeLoopbackHost(MediaServer[] server) throws Exception {
        Random random = new Random();
        for (int i = 0; ; i++) {
            String host = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            try {
                if (server != null) server[0] = MediaServer.start(host, 5080);
                return host;
            } catch (BindException e) {
                // A BindException means that address is taken on 5080; after 21 failed tries (i
                // from 0 to 20) the last exception is rethrown.
                if (i == 20) throw e;
            }
        }
    }

    @Test
    public void checkSpeedsMeasuresDownloadThenUploadAgainstTheMediaServer() throws Exception {
        MediaServer[] server = new MediaServer[1];
        String host = freeLoopbackHost(server);
        try {
            Results results = new Results(2);
            new R5BandwidthDetection(results).checkSpeeds(host, 10);
            // A timeout makes await return false and fails the assert instead of hanging the test.
            assertTrue(results.done.await(30, TimeUnit.SECONDS));
            assertEquals(null, results.error);
            System.out.println("Download " + results.speeds[0] + " kbps, upload " + results.speeds[1] + " kbps");
            assertTrue(results.speeds[0] > 0 && results.speeds[1] > 0);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server[0].stop();
        }
    }

    @Test
    public void aHostWithoutMediaServerReportsOneFailure() throws Exception {
        Results results = new Results(1);
        // Passing null skips binding, so the detection connects to an address with no server
        // behind it.
        new R5BandwidthDetection(results).checkDownloadSpeed(freeLoopbackHost(null), 5);
        assertTrue(results.done.await(30, TimeUnit.SECONDS));
        assertNotNull(results.error);
        // The failure must arrive without any download figure having been reported.
        assertEquals(-1, results.speeds[0]);
    }
}

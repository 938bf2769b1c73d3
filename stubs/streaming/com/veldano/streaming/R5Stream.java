// Stand-in for the live-video SDK's R5Stream (the SDK, its native core and media server can't be had).
// A plain stand-in with no media pipeline. Its licence check stays in force: no licence key exists, and
// the licence answer always refuses, so a stream that connects reports LICENSE_ERROR through its listener
// and goes no further (nothing reaches R5Connection's native methods).
package com.veldano.streaming;

import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.event.R5ConnectionListener;
import com.veldano.streaming.media.R5AudioController;
import com.veldano.streaming.source.R5Camera;
import com.veldano.streaming.source.R5Microphone;

public class R5Stream {

    public static final int LOG_LEVEL_DEBUG = 3;

    public enum RecordType {
        Record
    }

    public enum StreamMode {
        Publish,
        Susbscribe
    }

    public R5Connection connection;
    /** Object whose methods receive the remote-call results. */
    public Object client;
    public R5AudioController audioController = new R5AudioController();

    private StreamMode mode;
    private R5Camera camera;
    private R5Microphone mic;
    private int logLevel;

    public R5Stream(R5Connection connection) {
        this.connection = connection;
        connection.stream = this;
    }

    /** One listener per stream; setting another replaces it. */
    public void setListener(R5ConnectionListener listener) {
        connection.addListener(listener);
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public void attachMic(R5Microphone mic) {
        this.mic = mic;
    }

    public void attachCamera(R5Camera camera) {
        this.camera = camera;
    }

    /** The attached camera, or null when the stream publishes no video. */
    public R5Camera getVideoSource() {
        return camera;
    }

    public StreamMode getStreamMode() {
        return mode;
    }

    /** Never ready: no stream gets past the licence check. */
    public boolean getNetworkIsReady() {
        return false;
    }

    public void publish(String streamName, RecordType type) {
        mode = StreamMode.Publish;
        checkLicense();
    }

    public void play(String streamName) {
        mode = StreamMode.Susbscribe;
        checkLicense();
    }

    public void stop() {
        mode = null;
    }

    /** Audio data from the publish loop; nothing is sent, as the network is never ready. */
    public void write(Object source, byte[] data, int offset, int length, long timestamp, int kind) {
    }

    /** Video data from the publish loop; nothing is sent, as the network is never ready. */
    public void write(Object source, byte[] data, int offset, int length, long timestamp, int kind, boolean flush) {
    }

    /**
     * Before connecting, the SDK asks its licence server about the configuration's licence key. The
     * stand-in's licence server refuses every key, so the stream reports LICENSE_ERROR on its callback
     * thread, as the SDK does, and does not connect.
     */
    private void checkLicense() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connection.onConnectionEvent(R5ConnectionEvent.LICENSE_ERROR.value());
            }
        }, "R5Stream callback").start();
    }
}

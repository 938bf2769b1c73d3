// Stand-in for the live-video SDK's R5AudioController (the SDK can't be had). No audio is captured in
// the stand-in, so the controller never runs.
package com.veldano.streaming.media;

public class R5AudioController {
    private static final R5AudioController instance = new R5AudioController();

    public int sampleRate;

    public static R5AudioController getInstance() {
        return instance;
    }

    public boolean isControllerRunning() {
        return false;
    }

    /** Milliseconds of audio captured so far. */
    public long getAudioSampleTime() {
        return 0L;
    }
}

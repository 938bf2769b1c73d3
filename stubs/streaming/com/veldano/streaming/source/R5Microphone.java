// Stand-in for the live-video SDK's R5Microphone (the SDK can't be had): the audio source a stream
// publishes. No media pipeline: nothing is recorded.
package com.veldano.streaming.source;

public class R5Microphone {

    static class AudioFormat {
        int sampleRate;
    }

    final AudioFormat format = new AudioFormat();
}

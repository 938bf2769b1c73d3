// Stand-in for the live-video SDK's R5Publisher (the SDK can't be had): only the members its publish
// loop (PublishLoop) uses. Nothing starts the loop in the stand-in.
package com.veldano.streaming.source;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.media.IDataSink;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class R5Publisher {
    volatile boolean doRun;
    R5Stream stream;
    R5Camera videosource;
    R5Microphone audiosource;
    final Queue<IDataSink.PacketDataGroup> videoQueue = new ConcurrentLinkedQueue<>();
    final Queue<IDataSink.PacketDataGroup> audioQueue = new ConcurrentLinkedQueue<>();
    volatile boolean videoPaused;
    volatile boolean audioPaused;

    /** Sends pending remote calls stamped with the stream time; the stand-in has none. */
    void trySendRPC(long timeUS) {
    }

    R5Microphone getAudioTrack() {
        return audiosource;
    }
}

// Stand-in for the live-video SDK's MuxSample (the SDK can't be had): one encoded sample waiting for
// MediaMuxerWriter.
package com.veldano.streaming.source;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

class MuxSample {
    final ByteBuffer buffer;
    final MediaCodec.BufferInfo info;
    final int track;

    MuxSample(ByteBuffer buffer, MediaCodec.BufferInfo info, int track) {
        this.buffer = buffer;
        this.info = info;
        this.track = track;
    }
}

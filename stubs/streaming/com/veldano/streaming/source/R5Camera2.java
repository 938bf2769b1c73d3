// Stand-in for the live-video SDK's R5Camera2 (the SDK can't be had): only the members its frame
// listener (CameraImageListener) uses. No media pipeline: frames are not encoded.
package com.veldano.streaming.source;

import java.nio.ByteBuffer;

class R5Camera2 {
    boolean capturing;
    int width;
    int height;
    ByteBuffer yuvBuffer;
    byte[] frameBuffer;
    byte[] lastFrame;
    long firstTimestamp;

    /** Hands a planar Y+V+U frame on as the encoder's input. */
    void prepareFrame(byte[] planarYVU, byte[] out) {
        System.arraycopy(planarYVU, 0, out, 0, Math.min(planarYVU.length, out.length));
    }

    void encode(byte[] frame, long time, boolean endOfStream) {
    }
}

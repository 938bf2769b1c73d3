// Stand-in for the live-video SDK's IDataSink (the SDK can't be had): the encoded packets a source hands on.
package com.veldano.streaming.media;

import java.util.ArrayList;
import java.util.List;

public interface IDataSink {

    class PacketData {
        public byte[] outData;
    }

    /** The packets of one frame (or audio block), with their time in microseconds. */
    class PacketDataGroup {
        public long timeUS;
        public List packets = new ArrayList();
        public Object source;
        public boolean keyFrame;

        public boolean isKeyFrame() {
            return keyFrame;
        }
    }
}

// Stand-in for the live-video SDK's R5StreamProtocol (the SDK can't be had): the transport protocols.
package com.veldano.streaming;

public enum R5StreamProtocol {
    RTSP(0);

    private final int value;

    R5StreamProtocol(int value) {
        this.value = value;
    }

    public int getProtocolValue() {
        return value;
    }
}

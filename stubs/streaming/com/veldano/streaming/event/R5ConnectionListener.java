// Stand-in for the live-video SDK's R5ConnectionListener (the SDK can't be had).
package com.veldano.streaming.event;

public interface R5ConnectionListener {
    void onConnectionEvent(R5ConnectionEvent event);
}

// Stand-in for the live-video SDK's R5AdaptiveBitrateController (the SDK can't be had). It would adapt
// the encoder bitrate to the network; no stream gets past the licence check, so there is nothing to adapt.
package com.veldano.streaming.source;

import com.veldano.streaming.R5Stream;

public class R5AdaptiveBitrateController {
    private R5Stream stream;

    public void AttachStream(R5Stream stream) {
        this.stream = stream;
    }
}

// Stand-in for the live-video SDK's R5RemoteCallContainer (the SDK can't be had): a remote call to the
// media server, with the client method that receives the answer.
package com.veldano.streaming.event;

public class R5RemoteCallContainer {
    final String method;
    final String callback;
    final String params;

    public R5RemoteCallContainer(String method, String callback, String params) {
        this.method = method;
        this.callback = callback;
        this.params = params;
    }
}

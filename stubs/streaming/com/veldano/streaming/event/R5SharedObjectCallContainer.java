// Stand-in for the live-video SDK's R5SharedObjectCallContainer (the SDK can't be had): a shared-object
// message, named by its first JSON key.
package com.veldano.streaming.event;

public class R5SharedObjectCallContainer extends R5RemoteCallContainer {

    public R5SharedObjectCallContainer(String name, String json) {
        super(name, null, json);
    }
}

// Stand-in for the live-video SDK's R5SharedObject (the SDK can't be had): receives shared-object callbacks.
package com.veldano.streaming;

import android.util.Log;

public class R5SharedObject {

    /**
     * Called with a shared object's name and its results. No shared object is ever opened in the
     * stand-in (no stream gets past the licence check), so the callback is only logged.
     */
    static void so_cb(String name, String results) {
        Log.d("R5SharedObject", "so_cb " + name + " " + results);
    }
}

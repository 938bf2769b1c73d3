// Stand-in for the live-video SDK's R5VideoView (the SDK can't be had): the view a stream's video shows
// in, usable from XML. No media pipeline: its surface stays empty.
package com.veldano.streaming.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.veldano.streaming.R5Stream;

public class R5VideoView extends FrameLayout {
    private final SurfaceView surface;
    private R5Stream stream;
    private boolean debugView;

    public R5VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void attachStream(R5Stream stream) {
        this.stream = stream;
    }

    public void showDebugView(boolean show) {
        this.debugView = show;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        surface.setZOrderMediaOverlay(isMediaOverlay);
    }
}

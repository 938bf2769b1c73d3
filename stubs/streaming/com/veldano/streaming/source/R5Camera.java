// Stand-in for the live-video SDK's R5Camera (the SDK can't be had): the camera a stream publishes,
// with its encoder settings. No media pipeline: nothing is encoded.
package com.veldano.streaming.source;

import android.hardware.Camera;

public class R5Camera {
    private Camera camera;
    private final int width;
    private final int height;
    private int bitrate;
    private int framerate;
    private int orientation;

    public R5Camera(Camera camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}

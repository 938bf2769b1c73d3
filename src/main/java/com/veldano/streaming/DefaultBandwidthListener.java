/*
 * Each detector callback becomes one log line through the detector passed in: results are logged
 * at debug level, and failures at error level with the error's message.
 */
package com.veldano.streaming;

/**
 * The detector's fallback listener: it only logs what it is told.
 */
class DefaultBandwidthListener implements R5BandwidthDetection.CallbackListener {

    private final R5BandwidthDetection detection;

    DefaultBandwidthListener(R5BandwidthDetection detection) {
        this.detection = detection;
    }

    @Override
    public void onSuccess(int averageBits) {
        // averageBits is printed as received, with a kbps label; nothing is converted here.
        detection.logDebug("Average speed: " + averageBits + " kbps");
    }

    @Override
    public void onFailure(Error error) {
        detection.logError(error.getMessage());
    }

    @Override
    public void onSuccess(int index, int averageBits) {
        detection.logDebug("Speed " + index + ": " + averageBits + " kbps");
    }
}

package com.veldano.streaming;

/**
 * Runs the two halves of checkSpeeds: it takes the download result, starts the upload check for the
 * other half of the time, then takes the upload result. Each result goes to the caller's listener
 * (reportListener) through onSuccess(index, kbps): index 0 for the download, 1 for the upload. The
 * detector's index fields, both -1 when checkSpeeds starts, tell which half a result belongs to.
 */
class SpeedCheckListener implements R5BandwidthDetection.CallbackListener {

    private final R5BandwidthDetection detection;
    private final String host;
    private final double duration;

    SpeedCheckListener(R5BandwidthDetection detection, String host, double duration) {
        this.detection = detection;
        this.host = host;
        this.duration = duration;
    }

    @Override
    public void onSuccess(int averageBits) {
        if (detection.downloadTestIndex == -1) {
            detection.downloadTestIndex = 0;
            detection.logSpeedDebug("checkSpeeds download " + averageBits + " kbps, starting checkUploadSpeed");
            detection.reportListener.onSuccess(detection.downloadTestIndex, averageBits);
            try {
                detection.checkUploadSpeed(host, duration);
            } catch (Exception e) {
                onFailure(new Error(e.getMessage()));
            }
        } else {
            detection.uploadTestIndex = 1;
            detection.logSpeedDebug("checkSpeeds upload " + averageBits + " kbps");
            detection.reportListener.onSuccess(detection.uploadTestIndex, averageBits);
        }
    }

    @Override
    public void onFailure(Error error) {
        detection.logSpeedError("checkSpeeds failed: " + error.getMessage());
        detection.reportListener.onFailure(error);
    }

    @Override
    public void onSuccess(int index, int averageBits) {
        detection.reportListener.onSuccess(index, averageBits);
    }
}

package com.veldano.streaming;

import java.util.ArrayList;
import java.util.Date;

/**
 * Receives the outcome of one download task (or, for UploadTaskListener, upload task): it times the
 * transfer into the task's TestState and frees the task's slot, which is how the monitor sees the task
 * has ended.
 */
class DownloadTaskListener implements R5BandwidthDetection.CallbackListener {

    private final R5BandwidthDetection detection;
    // The lists of the run that started the task; a later run makes new ones.
    private final ArrayList results;
    private final ArrayList tasks;
    private final int speedTestIndex;
    private final int taskIndex;
    private final boolean upload;

    DownloadTaskListener(R5BandwidthDetection detection, int speedTestIndex, int taskIndex) {
        this(detection, false, speedTestIndex, taskIndex);
    }

    DownloadTaskListener(R5BandwidthDetection detection, boolean upload, int speedTestIndex, int taskIndex) {
        this.detection = detection;
        this.upload = upload;
        this.results = upload ? detection.uploadResults : detection.downloadResults;
        this.tasks = upload ? detection.uploadTasks : detection.downloadTasks;
        this.speedTestIndex = speedTestIndex;
        this.taskIndex = taskIndex;
    }

    /**
     * @param bits the size received or sent; the speed is bits per millisecond, i.e. kilobits per second
     */
    @Override
    public void onSuccess(int bits) {
        R5BandwidthDetection.TestState state = (R5BandwidthDetection.TestState) results.get(speedTestIndex);
        state.endTime = new Date();
        state.speed = (int) (bits / Math.max(1L, state.endTime.getTime() - state.startTime.getTime()));
        state.status = R5BandwidthDetection.TestStatus.COMPLETED;
        tasks.set(taskIndex, null);
        detection.finishedCount++;
        String message = (upload ? "Upload " : "Download ") + speedTestIndex + ": " + bits + " bits at " + state.speed + " kbps";
        if (upload) detection.logUploadDebug(message);
        else detection.logDebug(message);
    }

    @Override
    public void onFailure(Error error) {
        ((R5BandwidthDetection.TestState) results.get(speedTestIndex)).status = R5BandwidthDetection.TestStatus.FAILED;
        tasks.set(taskIndex, null);
        detection.finishedCount++;
        String message = (upload ? "Upload " : "Download ") + speedTestIndex + " failed: " + error.getMessage();
        if (upload) detection.logUploadError(message);
        else detection.logError(message);
    }

    @Override
    public void onSuccess(int index, int averageBits) {
    }
}

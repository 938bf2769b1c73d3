package com.veldano.streaming;

import java.util.ArrayList;
import java.util.Date;

/**
 * Receives the outcome of one download task: it times the transfer into the task's TestState and
 * frees the task's slot, which is how DownloadMonitor sees the task has ended.
 */
class DownloadTaskListener implements R5BandwidthDetection.CallbackListener {

    private final R5BandwidthDetection detection;
    // The lists of the run that started the task; a later run makes new ones.
    private final ArrayList results;
    private final ArrayList tasks;
    private final int speedTestIndex;
    private final int taskIndex;

    DownloadTaskListener(R5BandwidthDetection detection, int speedTestIndex, int taskIndex) {
        this.detection = detection;
        this.results = detection.downloadResults;
        this.tasks = detection.downloadTasks;
        this.speedTestIndex = speedTestIndex;
        this.taskIndex = taskIndex;
    }

    /**
     * @param bits the size received; the speed is bits per millisecond, i.e. kilobits per second
     */
    @Override
    public void onSuccess(int bits) {
        R5BandwidthDetection.TestState state = (R5BandwidthDetection.TestState) results.get(speedTestIndex);
        state.endTime = new Date();
        state.speed = (int) (bits / Math.max(1L, state.endTime.getTime() - state.startTime.getTime()));
        state.status = R5BandwidthDetection.TestStatus.COMPLETED;
        tasks.set(taskIndex, null);
        detection.finishedCount++;
        detection.logDebug("Download " + speedTestIndex + ": " + bits + " bits at " + state.speed + " kbps");
    }

    @Override
    public void onFailure(Error error) {
        ((R5BandwidthDetection.TestState) results.get(speedTestIndex)).status = R5BandwidthDetection.TestStatus.FAILED;
        tasks.set(taskIndex, null);
        detection.finishedCount++;
        detection.logError("Download " + speedTestIndex + " failed: " + error.getMessage());
    }

    @Override
    public void onSuccess(int index, int averageBits) {
    }
}

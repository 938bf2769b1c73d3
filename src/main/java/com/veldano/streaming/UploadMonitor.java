package com.veldano.streaming;

import java.util.ArrayList;
import java.util.Date;

/**
 * Polled every 50 ms while the upload tasks run. Once every task has ended, or the time is up, it
 * reports the average speed of the finished uploads (kilobits per second) to the detector's
 * listener, or a failure when none finished, and stops its scheduler.
 */
class UploadMonitor implements Runnable {

    private final R5BandwidthDetection detection;
    private final Date startTime;
    private final long durationMS;
    private final String url;
    private final ArrayList results;

    UploadMonitor(R5BandwidthDetection detection, Date startTime, long durationMS, String url) {
        this.detection = detection;
        this.startTime = startTime;
        this.durationMS = durationMS;
        this.url = url;
        this.results = detection.uploadResults;
    }

    @Override
    public void run() {
        boolean timeUp = System.currentTimeMillis() - startTime.getTime() >= durationMS;
        if (!timeUp && detection.countUploadTasks() > 0) {
            return;
        }
        detection.uploadScheduler.shutdown();
        int average = DownloadMonitor.average(results);
        detection.logUploadDebug("Upload check of " + url + ": " + detection.finishedCount + " ended, average " + average + " kbps");
        if (average < 0) {
            detection.getListener().onFailure(new Error("No upload finished within " + durationMS + " ms"));
        } else {
            detection.getListener().onSuccess(average);
        }
    }
}

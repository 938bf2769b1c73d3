package com.veldano.streaming;

import java.util.ArrayList;
import java.util.Date;

/**
 * Polled every 50 ms while the download (or, for UploadMonitor, upload) tasks run. Once every task has
 * ended, or the time is up, it reports the average speed of the finished transfers (kilobits per second) to the detector's
 * listener, or a failure when none finished, and stops its scheduler.
 */
class DownloadMonitor implements Runnable {

    private final R5BandwidthDetection detection;
    private final Date startTime;
    private final long durationMS;
    private final String url;
    private final ArrayList results;
    private final boolean upload;

    DownloadMonitor(R5BandwidthDetection detection, Date startTime, long durationMS, String url) {
        this(detection, false, startTime, durationMS, url);
    }

    DownloadMonitor(R5BandwidthDetection detection, boolean upload, Date startTime, long durationMS, String url) {
        this.detection = detection;
        this.upload = upload;
        this.startTime = startTime;
        this.durationMS = durationMS;
        this.url = url;
        this.results = upload ? detection.uploadResults : detection.downloadResults;
    }

    @Override
    public void run() {
        boolean timeUp = System.currentTimeMillis() - startTime.getTime() >= durationMS;
        if (!timeUp && (upload ? detection.countUploadTasks() : detection.countDownloadTasks()) > 0) {
            return;
        }
        (upload ? detection.uploadScheduler : detection.downloadScheduler).shutdown();
        int average = average(results);
        String kind = upload ? "upload" : "download";
        String message = (upload ? "Upload" : "Download") + " check of " + url + ": " + detection.finishedCount + " ended, average " + average + " kbps";
        if (upload) detection.logUploadDebug(message);
        else detection.logDebug(message);
        if (average < 0) {
            detection.getListener().onFailure(new Error("No " + kind + " finished within " + durationMS + " ms"));
        } else {
            detection.getListener().onSuccess(average);
        }
    }

    /**
     * The mean speed of the finished tests, or -1 when none finished. A finished test is one with an
     * end time, as its status can be overwritten by PROCESSING when the task ends very fast.
     */
    static int average(ArrayList results) {
        long sum = 0;
        int count = 0;
        for (Object o : results.toArray()) {
            R5BandwidthDetection.TestState state = (R5BandwidthDetection.TestState) o;
            if (state.endTime != null && state.status != R5BandwidthDetection.TestStatus.FAILED) {
                sum += state.speed;
                count++;
            }
        }
        return count == 0 ? -1 : (int) (sum / count);
    }
}

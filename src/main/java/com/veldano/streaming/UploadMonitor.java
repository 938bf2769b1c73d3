package com.veldano.streaming;

import java.util.Date;

/** Polled every 50 ms while the upload tasks run: DownloadMonitor on the upload lists. */
class UploadMonitor extends DownloadMonitor {

    UploadMonitor(R5BandwidthDetection detection, Date startTime, long durationMS, String url) {
        super(detection, true, startTime, durationMS, url);
    }
}

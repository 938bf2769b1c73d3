package com.veldano.streaming;

/** Receives the outcome of one upload task: DownloadTaskListener on the upload lists. */
class UploadTaskListener extends DownloadTaskListener {

    UploadTaskListener(R5BandwidthDetection detection, int speedTestIndex, int taskIndex) {
        super(detection, true, speedTestIndex, taskIndex);
    }
}

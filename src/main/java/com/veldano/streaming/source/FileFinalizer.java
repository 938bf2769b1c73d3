/*
 * Runs on its own thread once VideoFileWriter.finish has closed the raw streams, muxing the raw
 * H.264 and AAC files into one MP4 at the owner's output path with mp4parser. The video track
 * takes the owner's frame rate and orientation matrix. The raw files are deleted only after the
 * container has been written; on an IOException they are kept and the error is logged. In both
 * cases the media scanner is then asked to index the output path.
 */
package com.veldano.streaming.source;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileFinalizer implements Runnable {

    final boolean hasVideo, hasAudio;
    final VideoFileWriter owner;
    final String videoPath, audioPath;

    FileFinalizer(VideoFileWriter owner, boolean hasVideo, String videoPath, boolean hasAudio, String audioPath) {
        this.owner = owner;
        this.hasVideo = hasVideo;
        this.videoPath = videoPath;
        this.hasAudio = hasAudio;
        this.audioPath = audioPath;
    }

    @Override
    public void run() {
        Movie movie = new Movie();
        try {
            if (hasVideo) {
                // The timescale is 100 * frameRate and each sample lasts 100 units, so every frame
                // lasts 1/frameRate s. At 15 fps the timescale is 1500, and 100/1500 = 1/15 s.
                H264TrackImpl videoTrack = new H264TrackImpl(new FileDataSourceImpl(videoPath), "eng", 100 * owner.frameRate,100);
                videoTrack.getTrackMetaData().setMatrix(owner.orientation);
                movie.addTrack(videoTrack);
            }
            if (hasAudio) {
                movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(audioPath)));
            }

            Container mp4file = new DefaultMp4Builder().build(movie);
            String outPath = owner.getOutputPath();
            FileOutputStream fileOutputStream = new FileOutputStream(new File(outPath));
            try {
                mp4file.writeContainer(fileOutputStream.getChannel());
            } finally {
                fileOutputStream.close();
                for (Track track : movie.getTracks()) track.close();
            }
            Log.d("R5 Video Writer", "File written");
            // Deletion is reached only after a successful write, since an IOException jumps
            // straight to the catch.
            if (hasVideo) new File(videoPath).delete();
            if (hasAudio) new File(audioPath).delete();
        } catch (IOException e) {
            Log.e("R5 Video Writer", "There was a problem writing the file");
            e.printStackTrace();
        }
        this.owner.scanOutputFile();
    }
}

/*
 * Records encoded streams to storage. Raw H.264 and AAC packets are appended to numbered
 * name(n).h264 and name(n).aac files in the app's private files directory. Free space is checked
 * at each key frame. finish closes the raw files and starts a FileFinalizer thread, which builds
 * the MP4 at getOutputPath and then triggers a media scan. The shared fileIndex picks a numbered
 * pair that does not collide with existing files. Once finished is set, whether by a caller or by
 * checkStorage, every write returns at once. MediaMuxerWriter reuses the constructor,
 * getOutputPath and scanOutputFile.
 */
package com.veldano.streaming.source;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.googlecode.mp4parser.util.Matrix;
import com.veldano.streaming.media.IDataSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class VideoFileWriter {

    private static final String TAG = "R5 Video Writer";
    private static final String VIDEO_EXTENSION = ".h264";
    private static final String AUDIO_EXTENSION = ".aac";
    private static final String CONTAINER_EXTENSION = ".mp4";
    /**
     * These matrices are what setRotation picks from, and FileFinalizer sets the chosen one on the
     * video track.
     */
    private static final Matrix ROTATE_180 = new Matrix(-1.0, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    private static final Matrix ROTATE_90 = new Matrix(0.0, 1.0, -1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    private static final Matrix IDENTITY = new Matrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    private static final Matrix ROTATE_270 = new Matrix(0.0, -1.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    int frameRate;
    Matrix orientation;
    protected String baseName;
    protected String outputPath;
    boolean ignoreAudio;
    private FileOutputStream videoStream;
    private FileOutputStream audioStream;
    private int fileIndex;
    protected long bytesWritten;
    /**
     * Bytes written since the last key-frame storage check.
     */
    protected int bytesSinceCheck;
    /**
     * The largest amount written between two checks, kept as headroom that free space must also
     * cover.
     */
    private float maxChunkSize;
    private boolean finished;
    private Context context;
    private File filesDir;

    VideoFileWriter(Context context, String baseName) {
        this.fileIndex = 0;
        this.bytesWritten = 0L;
        this.bytesSinceCheck = 0;
        this.maxChunkSize = 0.0F;
        this.finished = false;
        this.orientation = ROTATE_180;
        this.frameRate = 15;
        this.ignoreAudio = false;
        this.context = context;
        // For example, "/videos/clip.mp4" has its leading '/' and everything from the first '.'
        // removed, giving "videos/clip".
        int pos = baseName.indexOf(".");

        int start;
        for(start = 0; baseName.charAt(start) == '/'; ++start) {
        }

        // A name with no '.' is kept unchanged, leading slashes included.
        this.baseName = pos > 0 ? baseName.substring(start, pos) : baseName;
        this.filesDir = context.getFilesDir();
    }

    private boolean checkStorage() {
        if (this.finished) {
            return false;
        }
        if (this.bytesSinceCheck > maxChunkSize)
            this.maxChunkSize = this.bytesSinceCheck;

        this.bytesSinceCheck = 0;
        // Free space is measured where the raw files are written.
        StatFs stats = new StatFs(this.filesDir.getAbsolutePath());
        long availableBytes = (long) stats.getAvailableBlocks() * stats.getBlockSize();
        // For example, with 100 MB free, 95 MB written and a largest chunk of 6 MB, 101 MB exceeds
        // 100 MB, so recording finishes.
        if ((availableBytes) < (this.bytesWritten + this.maxChunkSize)) {
            // Running short of space ends recording the same way a caller's finish does.
            this.finish();
            return false;
        } else {
            return true;
        }
    }

    protected String getFilePath(String extension) {
        return this.filesDir.getAbsolutePath() + "/" + this.indexedName() + extension;
    }

    public void finish() {
        if (this.finished) {
            return;
        }

        // The flag is set first, so every later write and finish call returns at once.
        this.finished = true;

        boolean hasVideo = this.videoStream != null;
        boolean hasAudio = this.audioStream != null;
        Log.d(TAG, "Writing final file to " + this.getOutputPath() + "; with video? " + hasVideo + ", with audio?" + hasAudio + ", with size? " + this.bytesWritten);

        if (!hasVideo && !hasAudio) {
            return;
        }
        try {
            if (hasVideo) {
                this.videoStream.close();
                this.videoStream = null;
            }
            if (hasAudio) {
                this.audioStream.close();
                this.audioStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When nothing was written, no finalizer starts, so there is no MP4 and no media scan.
        if (this.bytesWritten < 1L) {
            return;
        }

        // Paths are built from the current fileIndex, which is the pair the writes used.
        String videoSource = hasVideo ? this.getFilePath(VIDEO_EXTENSION) : "";
        String audioSource = hasAudio ? this.getFilePath(AUDIO_EXTENSION) : "";

        Log.d(TAG, "Writing from: " + videoSource + ", " + audioSource);

        Thread finalizer = new Thread(new FileFinalizer(this, hasVideo, videoSource, hasAudio, audioSource));
        finalizer.start();
    }

    /**
     * Multiples of 90 are brought into the range 0..360 and mapped as follows: 90 to ROTATE_90,
     * 180 to IDENTITY, 270 to ROTATE_270, and anything else, including 0 and non-multiples, to
     * ROTATE_180. For example, -90 becomes 270.
     */
    public void setRotation(int degrees) {
        if (degrees % 90 != 0) {
            this.orientation = ROTATE_180;
        } else {
            while(degrees < 0) {
                degrees += 360;
            }

            // This loop runs only above 360, so 360 stays 360 and falls to ROTATE_180, while 450
            // becomes 90.
            while(degrees > 360) {
                degrees -= 360;
            }

            switch(degrees) {
                case 90:
                    this.orientation = ROTATE_90;
                    break;
                case 180:
                    this.orientation = IDENTITY;
                    break;
                case 270:
                    this.orientation = ROTATE_270;
                    break;
                default:
                    this.orientation = ROTATE_180;
            }
        }

    }

    /**
     * The group's packets are joined into one array so that a frame is written in a single call,
     * with the group's key-frame flag driving the storage check.
     */
    public void writeVideo(IDataSink.PacketDataGroup group) {

        int len = 0;
        for (IDataSink.PacketData data : (List<IDataSink.PacketData>) group.packets) {
            len += data.outData.length;
        }
        byte[] bytes = new byte[len];
        int pos = 0;
        for (IDataSink.PacketData data : (List<IDataSink.PacketData>) group.packets) {
            System.arraycopy(data.outData, 0, bytes, pos, data.outData.length);
            pos += data.outData.length;
        }

        this.writeVideo(bytes, group.isKeyFrame());
    }

    void writeAudio(byte[] data) {

        if (this.finished)
            return;

        if (this.ignoreAudio) {
            return;
        }
        if (this.audioStream == null) {
            // Opened before the first video frame, the audio file takes the index that video will use.
            while (this.videoStream == null && (this.fileExists(VIDEO_EXTENSION) || this.fileExists(AUDIO_EXTENSION))) {
                ++this.fileIndex;
            }
            try {
                this.audioStream = new FileOutputStream(new File(this.getFilePath(AUDIO_EXTENSION)));
                Log.d(TAG, "Created audio file to: " + this.getFilePath(AUDIO_EXTENSION));
            } catch (IOException e) {
                Log.e(TAG, "There was a problem creating an audio file output");
                e.printStackTrace();
                return;
            }
        }
        try {
            this.audioStream.write(data);
            this.bytesWritten += data.length;
            this.bytesSinceCheck += data.length;
        } catch (IOException e) {
            Log.e(TAG, "There was a problem writing audio data");
            e.printStackTrace();
        }
    }

    void writeVideo(byte[] data, boolean isIDR) {
        if (this.finished) {
            return;
        }

        // Storage is checked only at IDR frames, so recording stops just before a key frame and
        // bytesSinceCheck covers one key-frame interval.
        if (isIDR && !this.checkStorage())
            return;

        if (this.videoStream == null) {
            // The index advances until neither the .h264 nor the .aac name exists, so a new pair
            // never opens over existing files; an audio file already open here is this pair's.
            while(this.fileExists(VIDEO_EXTENSION) || this.audioStream == null && this.fileExists(AUDIO_EXTENSION)) {
                ++this.fileIndex;
            }
            // Opening a new video file turns audio back on.
            this.ignoreAudio = false;

            try {
                this.videoStream = new FileOutputStream(new File(this.getFilePath(VIDEO_EXTENSION)));
                Log.d(TAG, "Created video file to: " + this.getFilePath(VIDEO_EXTENSION));
            } catch (IOException e) {
                Log.e(TAG, "There was a problem creating a video file output");
                e.printStackTrace();
                return;
            }

        }

        try {
            this.videoStream.write(data);
            this.bytesWritten += data.length;
            this.bytesSinceCheck += data.length;
        } catch (IOException e) {
            Log.e(TAG, "There was a problem writing video data");
            e.printStackTrace();
        }
    }

    protected String indexedName() {
        // Only the last path segment of baseName is used.
        int i = this.baseName.lastIndexOf('/');
        // For example, baseName "videos/clip" at index 0 gives "clip(0)", which getFilePath turns
        // into files/clip(0).h264.
        return this.baseName.substring(i + 1) + "(" + this.fileIndex + ")";
    }

    /**
     * Joins the packets like writeVideo(group), but there is no key-frame flag and no storage
     * check.
     */
    public void writeAudio(IDataSink.PacketDataGroup group) {

        int len = 0;
        for (IDataSink.PacketData data : (List<IDataSink.PacketData>) group.packets) {
            len += data.outData.length;
        }
        byte[] bytes = new byte[len];
        int pos = 0;
        for (IDataSink.PacketData data : (List<IDataSink.PacketData>) group.packets) {
            System.arraycopy(data.outData, 0, bytes, pos, data.outData.length);
            pos += data.outData.length;
        }
        this.writeAudio(bytes);
    }

    protected boolean fileExists(String extension) {
        File file = new File(this.getFilePath(extension));
        return file.exists();
    }

    protected String getOutputPath() {
        // The path is computed once and cached. MediaMuxerWriter reaches it while creating its
        // muxer.
        if(this.outputPath == null || this.outputPath.isEmpty()) {
            StringBuilder outputPath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            int i = this.baseName.lastIndexOf('/');
            File dir;
            // A baseName with a directory part creates that folder under Movies; "videos/clip"
            // gives Movies/videos.
            if(i > 0) {
                dir = new File(outputPath + "/" + this.baseName.substring(0, i));
                if(!dir.isDirectory()) {
                    dir.mkdirs();
                }
            }

            outputPath.append('/');
            outputPath.append(this.baseName);
            File f = new File(outputPath.toString() + CONTAINER_EXTENSION);
            // If clip.mp4 and clip(1).mp4 both exist, the loop stops at i = 2 and the name becomes
            // clip(2).mp4.
            if(f.exists()) {
                i = 1;

                while(true) {
                    f = new File(outputPath.toString() + "(" + i + ")" + CONTAINER_EXTENSION);
                    if(!f.exists()) {
                        break;
                    }

                    ++i;
                }

                outputPath.append('(');
                outputPath.append(i);
                outputPath.append(')');
            }

            outputPath.append(CONTAINER_EXTENSION);
            this.outputPath = outputPath.toString();
        }
        Log.d(TAG, "Setting video output path to: " + this.outputPath);
        return this.outputPath;
    }
    protected void scanOutputFile() {
        // This uses the cached outputPath field, which getOutputPath fills in. A null MIME type
        // array lets the scanner infer the type from the extension.
        MediaScannerConnection.scanFile(
                this.context,
                new String[] { this.outputPath },
                null,
                null);
    }
}

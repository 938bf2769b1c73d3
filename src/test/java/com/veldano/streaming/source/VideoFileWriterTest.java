/*
 * Cuts an H.264 clip and an ADTS AAC clip from the test resources into frames. It hands them to
 * VideoFileWriter interleaved in two orders and then checks the result. While recording, the
 * writer keeps raw .h264 and .aac files in the app's files folder. After finish those must be
 * gone, and an MP4 in the public Movies folder must hold six video and five audio samples.
 */
package com.veldano.streaming.source;

import android.content.Context;
import android.os.Environment;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.veldano.streaming.media.IDataSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The local recording: a clip of six frames (two keyframes) and five AAC frames, made once with
 * ffmpeg (64x48, 15 fps, H.264 baseline; 8 kHz mono AAC in ADTS).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFileWriterTest {

    /**
     * Reads a resource that sits beside this class on the test classpath.
     */
    static byte[] resource(String name) throws Exception {
        return Files.readAllBytes(Paths.get(VideoFileWriterTest.class.getResource(name).toURI()));
    }

    /** The H.264 stream cut into frames: each group holds its NAL units up to and including a slice. */
    static List<IDataSink.PacketDataGroup> frames(byte[] h264) {
        List<IDataSink.PacketDataGroup> frames = new ArrayList<>();
        IDataSink.PacketDataGroup frame = new IDataSink.PacketDataGroup();
        // Each pass takes one NAL unit, from its start code up to the next 00 00 01 or 00 00 00
        // 01. The search begins three bytes in, which skips the unit's own start code.
        for (int start = 0; start < h264.length; ) {
            int end = start + 3;
            while (end + 3 < h264.length && !(h264[end] == 0 && h264[end + 1] == 0 && (h264[end + 2] == 1 || h264[end + 2] == 0 && h264[end + 3] == 1))) end++;
            // With no further start code, the unit runs to the end of the stream.
            if (end + 3 >= h264.length) end = h264.length;
            IDataSink.PacketData nal = new IDataSink.PacketData();
            nal.outData = Arrays.copyOfRange(h264, start, end);
            frame.packets.add(nal);
            // The NAL header sits 3 bytes in after 00 00 01 and 4 after 00 00 00 01; its low five
            // bits are the unit type.
            int type = h264[start + (h264[start + 2] == 1 ? 3 : 4)] & 31;
            // Types 1 (non-IDR slice) and 5 (IDR slice) close a frame, so SPS and PPS units ride
            // in the group of the slice after them. keyFrame is set only for IDR, and units after
            // the last slice are dropped.
            if (type == 1 || type == 5) {
                frame.keyFrame = type == 5;
                frames.add(frame);
                frame = new IDataSink.PacketDataGroup();
            }
            start = end;
        }
        return frames;
    }

    /** The ADTS stream cut into frames, one packet each. */
    static List<IDataSink.PacketDataGroup> adtsFrames(byte[] aac) {
        List<IDataSink.PacketDataGroup> frames = new ArrayList<>();
        for (int start = 0; start < aac.length; ) {
            // The 13-bit ADTS frame length, header included, spans the low 2 bits of byte 3, all
            // of byte 4 and the top 3 bits of byte 5. For example, bytes 0x00, 0x0A, 0x20 give
            // 0<<11 | 10<<3 | 1 = 81.
            int length = (aac[start + 3] & 3) << 11 | (aac[start + 4] & 255) << 3 | (aac[start + 5] & 255) >> 5;
            IDataSink.PacketDataGroup frame = new IDataSink.PacketDataGroup();
            IDataSink.PacketData data = new IDataSink.PacketData();
            data.outData = Arrays.copyOfRange(aac, start, start + length);
            frame.packets.add(data);
            frames.add(frame);
            start += length;
        }
        return frames;
    }

    @Test
    public void rawClipBecomesAnMp4WithOneVideoAndOneAudioTrack() throws Exception {
        recordsBothTracks(false);
    }

    @Test
    public void audioThatComesBeforeTheFirstFrameIsKept() throws Exception {
        recordsBothTracks(true);
    }

    /**
     * Writes audio frame i before or after video frame i; audio has five frames, so the sixth
     * video frame goes alone.
     */
    void recordsBothTracks(boolean audioFirst) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers disk figures for the files folder so the writer's storage checks see free
        // space.
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
        VideoFileWriter writer = new VideoFileWriter(context, "/clips/visit.mp4");
        byte[] clip = resource("clip.h264");
        List<IDataSink.PacketDataGroup> video = frames(clip), audio = adtsFrames(resource("clip.aac"));
        assertEquals(6, video.size());
        for (int i = 0; i < video.size(); i++) {
            if (audioFirst && i < audio.size()) writer.writeAudio(audio.get(i));
            writer.writeVideo(video.get(i));
            if (!audioFirst && i < audio.size()) writer.writeAudio(audio.get(i));
        }
        File h264 = new File(context.getFilesDir(), "visit(0).h264"), aac = new File(context.getFilesDir(), "visit(0).aac");
        assertEquals(clip.length, h264.length()); // on to the end, past the second keyframe's storage check
        writer.finish();

        // Conversion to MP4 runs after finish returns; this polls up to 5 s for both raw files to
        // be deleted.
        for (int i = 0; i < 500 && (h264.exists() || aac.exists()); i++) Thread.sleep(10);
        assertFalse(h264.exists() || aac.exists());
        File mp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clips/visit.mp4");
        IsoFile iso = new IsoFile(mp4.getPath());
        List<TrackBox> tracks = iso.getMovieBox().getBoxes(TrackBox.class);
        assertEquals(2, tracks.size());
        // The video track must come first, then audio, each with one sample per frame written.
        assertEquals("vide", tracks.get(0).getMediaBox().getHandlerBox().getHandlerType());
        assertEquals(6, tracks.get(0).getSampleTableBox().getSampleSizeBox().getSampleCount());
        assertEquals("soun", tracks.get(1).getMediaBox().getHandlerBox().getHandlerType());
        assertEquals(5, tracks.get(1).getSampleTableBox().getSampleSizeBox().getSampleCount());
        iso.close();
    }
}

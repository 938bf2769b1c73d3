package com.veldano.streaming.source;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's frame listener on the host's ImageReader. Robolectric's images have no planes, so the
 * copy into the planar frame can't run here (see the README); what runs is each frame being taken and
 * released while the camera is not capturing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraImageListenerTest {
    @Test
    public void everyFrameIsReleasedSoTheReaderNeverRunsOut() {
        final List<Long> encoded = new ArrayList<>();
        R5Camera2 camera = new R5Camera2() {
            @Override
            void encode(byte[] frame, long time, boolean endOfStream) {
                encoded.add(time);
            }
        };
        camera.width = 64;
        camera.height = 48;
        ImageReader reader = ImageReader.newInstance(64, 48, ImageFormat.YUV_420_888, 1);
        reader.setOnImageAvailableListener(new CameraImageListener(camera), new Handler(Looper.getMainLooper()));
        Surface surface = reader.getSurface();
        for (int i = 0; i < 3; i++) {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLUE);
            surface.unlockCanvasAndPost(canvas);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, encoded.size());
        assertEquals(null, camera.yuvBuffer);
    }
}

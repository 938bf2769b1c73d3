/*
 * Copies each camera frame from an ImageReader into one contiguous planar buffer on the owning
 * camera object: the full Y plane first, then the V samples, then the U samples. The buffer is
 * then passed through the camera's prepareFrame and on to encode with a timestamp in microseconds.
 * The camera's yuvBuffer, lastFrame and frameBuffer are allocated on the first captured frame and
 * reused afterwards, so the camera's width and height must be set before capture starts. Frames
 * that arrive while capturing is false are closed without being read.
 */
package com.veldano.streaming.source;

import android.media.Image;
import android.media.ImageReader;

import com.veldano.streaming.media.R5AudioController;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class CameraImageListener implements ImageReader.OnImageAvailableListener {

    final R5Camera2 camera;

    CameraImageListener(R5Camera2 source) {
        this.camera = source;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // acquireLatestImage skips any older queued frames and returns null when no frame is
        // ready, in which case there is nothing to process.
        Image frame = imageReader.acquireLatestImage();
        if(frame == null)
            return;


        if(this.camera.capturing) {

            Image.Plane[] planes = frame.getPlanes();

            ByteBuffer yBuffer = planes[0].getBuffer();
            ByteBuffer uBuffer = planes[1].getBuffer();
            ByteBuffer vBuffer = planes[2].getBuffer();

            int uPixelStride = planes[1].getPixelStride();
            int uRowStride = planes[1].getRowStride();

            int halfWidth = frame.getWidth() / 2;

            // The size is 1.5 bytes per pixel: a full Y plane plus two quarter-size chroma planes.
            // At 640x480 that is 307200 + 2 * 76800 = 460800 bytes.
            int frameSize = (int) (this.camera.width * this.camera.height * 1.5F);
            if (this.camera.yuvBuffer == null) {
                this.camera.yuvBuffer = ByteBuffer.allocate(frameSize);
                this.camera.frameBuffer = new byte[frameSize];
                this.camera.lastFrame = new byte[frameSize];
            } else {
                ((Buffer) this.camera.yuvBuffer).clear();
            }

                byte[] array = new byte[this.camera.width];
                int rowStride = planes[0].getRowStride();
                int pixelStride = planes[0].getPixelStride();

                // Y plane first
                for (int i = 0; i < yBuffer.limit(); i = i + rowStride) { // row by row
                    ((Buffer) yBuffer).position(i);
                    yBuffer.get(array, 0, this.camera.width);

                    this.camera.yuvBuffer.put(array);
                }

                // V
                for (int i = 0; i < vBuffer.limit(); i = i + uRowStride) {
                    // Each chroma row yields halfWidth samples read at the plane's pixel stride,
                    // so interleaved planes (stride 2) end up packed at one byte per sample. The
                    // limit check stops a short final row early instead of reading past the
                    // buffer.
                    for (int j = 0; j < halfWidth; j++) {
                        int position = i + (j * uPixelStride);
                        if (position >= vBuffer.limit()) {
                            break;
                        }
                        byte vData = vBuffer.get(position);
                        this.camera.yuvBuffer.put(vData);
                    }
                }

                // U
                for (int i = 0; i < uBuffer.limit(); i = i + uRowStride) {
                    for (int j = 0; j < halfWidth; j++) {
                        int position = i + (j * uPixelStride);
                        if (position >= uBuffer.limit()) {
                            break;
                        }
                        byte uData = uBuffer.get(position);
                        this.camera.yuvBuffer.put(uData);
                    }
                }

            ((Buffer) this.camera.yuvBuffer).flip();
            // The flip limits the buffer to the bytes just written, and get copies exactly that
            // range into lastFrame.
            this.camera.yuvBuffer.get(this.camera.lastFrame);
            this.camera.prepareFrame(this.camera.lastFrame, this.camera.frameBuffer);

            long time = frame.getTimestamp();
            long currentTime = 0L;
            // While audio runs, video takes the audio clock so the two line up. Otherwise time
            // counts from the first frame's timestamp, nanoseconds brought to the clock's milliseconds.
            if (R5AudioController.getInstance().isControllerRunning()) {
                currentTime = R5AudioController.getInstance().getAudioSampleTime();
            } else {
                if (this.camera.firstTimestamp == 0L)
                    this.camera.firstTimestamp = time;

                // For example, a frame 33,366,666 ns after the first one gives 33 ms.
                currentTime = (time - this.camera.firstTimestamp) / 1000000L;
            }

            // Multiplying milliseconds by 1000 gives microseconds, so 33 ms becomes 33000.
            this.camera.encode(this.camera.frameBuffer, (currentTime * 1000L), false);

        }

        // release frame
        frame.close();
    }
}

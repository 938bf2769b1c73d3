/*
 * Runs the publisher's send loop on its own thread. It waits until every active source has queued
 * data, then interleaves audio and video packet groups by their microsecond timestamps and writes
 * them to the publisher's stream. The loop reads shared publisher state on every pass: doRun, the
 * source and queue fields, and both pause flags. Clearing doRun ends the loop, and an interrupt
 * during a sleep returns at once. Any exception is logged and the stream is stopped. Each inner
 * pass ends with a break back to the outer loop, which re-reads network readiness.
 */
package com.veldano.streaming.source;

import android.util.Log;

import com.veldano.streaming.media.IDataSink;

import java.util.List;

class PublishLoop implements Runnable {

    final R5Publisher publisher;

    PublishLoop(R5Publisher pub) {
        this.publisher = pub;
    }

    @Override
    public void run() {
        Log.d("publisher", "starting mux");

        publisher.doRun = true;
        try {
            // The wall-clock start is the base both for the elapsed time reported when there are
            // no sources and for the 200 ms audio hold below.
            long startTime = System.currentTimeMillis();
            mainloop:
            while (publisher.doRun) {
                boolean networkIsReady = publisher.stream.getNetworkIsReady();

                boolean wrote = false;
                while (true) {
                    // wait until every active source has queued data
                    if (publisher.videosource != null && publisher.videoQueue.peek() == null
                            || publisher.audiosource != null && publisher.audioQueue.peek() == null) {
                        try {
                            Thread.sleep(3L);
                            break;
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                    if (publisher.videosource == null && publisher.audiosource == null) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ex) {
                            return;
                        }
                        // With no sources, elapsed milliseconds times 1000 keeps the RPC clock in
                        // microseconds, so 1.5 s becomes 1,500,000.
                        publisher.trySendRPC((System.currentTimeMillis() - startTime) * 1000L);
                        break;
                    }

                    // syncTS stays 0 when video is paused or absent.
                    long syncTS = 0L;
                    if (publisher.videoPaused && publisher.audioPaused) {
                        // both paused: drop the queued data and report the latest timestamp
                        long lastVideoTS = 0L;
                        while (publisher.videosource != null && publisher.videoQueue.peek() != null) {
                            lastVideoTS = publisher.videoQueue.poll().timeUS;
                        }
                        while (publisher.audiosource != null && publisher.audioQueue.peek() != null) {
                            syncTS = publisher.audioQueue.poll().timeUS;
                        }
                        // The report uses the larger of the last dropped video and audio
                        // timestamps.
                        if (lastVideoTS > syncTS) {
                            syncTS = lastVideoTS;
                        }
                        publisher.trySendRPC(syncTS);
                        break;
                    }

                    // The timestamp of the head video frame is the bound that audio must come
                    // before.
                    if (!publisher.videoPaused && publisher.videosource != null && publisher.videoQueue.peek() != null) {
                        syncTS = publisher.videoQueue.peek().timeUS;
                    }

                    //let audio lead
                    while (publisher.videoPaused || publisher.videosource == null
                            || publisher.audioQueue.peek() != null && publisher.audioQueue.peek().timeUS < syncTS) {
                        // Audio earlier than the head video frame is written first. When video is
                        // paused or absent, every queued audio group is drained.
                        IDataSink.PacketDataGroup group = publisher.audioQueue.poll();
                        if (group == null)
                            break;
                        double sampleRate = publisher.getAudioTrack().format.sampleRate;
                        // This converts timeUS to a sample count: 500,000 µs at 44,100 Hz gives
                        // 22,050.
                        long stTime = (long) (group.timeUS / 1E06 * sampleRate);

                        long clockTime = (System.currentTimeMillis() - startTime);

                        publisher.trySendRPC(group.timeUS);
                        // Audio groups polled within the first 200 ms, while the network is not
                        // ready, or while audio is paused are discarded rather than requeued.
                        // networkIsReady is the value read at the start of the outer pass.
                        if (clockTime > 200L && networkIsReady && !publisher.audioPaused) {
                            for (IDataSink.PacketData data : (List<IDataSink.PacketData>) group.packets) {
                                publisher.stream.write(group.source, data.outData, 0, data.outData.length, stTime, 1);
                            }
                        }
                    }

                    while (publisher.videoQueue.peek() != null) {
                        IDataSink.PacketDataGroup group = publisher.videoQueue.poll();
                        wrote = true;

                        // Video timestamps use a 90 kHz clock, so 500,000 µs becomes 45,000.
                        long stTimeVid = (long) (group.timeUS / 1E06 * 90000.0);

                        publisher.trySendRPC(group.timeUS);

                        if (!publisher.videoPaused) {
                            for (int i = 0; i < group.packets.size(); i++) {
                                IDataSink.PacketData data = (IDataSink.PacketData) group.packets.get(i);
                                // Only the last packet of a group is written with flush set to
                                // true.
                                boolean flush = i == group.packets.size() - 1;
                                publisher.stream.write(group.source, data.outData, 0, data.outData.length, stTimeVid, 0, flush);
                            }

                        }
                        // packets of one frame share a timestamp; stop at the next frame
                        IDataSink.PacketDataGroup groupPeek = publisher.videoQueue.peek();
                        if (groupPeek != null && groupPeek.timeUS != group.timeUS)
                            break;
                    }
                    // When no video frame was written on this pass, the loop sleeps briefly before
                    // retrying.
                    if (!wrote) {
                        Thread.sleep(3L);
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("R5Publisher", "Exception publishing: " + ex.getMessage());
            ex.printStackTrace();
            // Any exception in the loop ends publishing by stopping the stream.
            publisher.stream.stop();

        }
    }
}

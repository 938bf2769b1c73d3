package octopus.eticketingsystem.com.live_qc;

/**
 * Told when the publisher starts flushing its send buffer on stop, and when the flush is done (or the
 * stream disconnected first).
 */
public interface PublishTestListener {
    void onPublishFlushBufferStart();

    void onPublishFlushBufferComplete();
}

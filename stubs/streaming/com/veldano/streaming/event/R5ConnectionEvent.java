// Stand-in for the live-video SDK's R5ConnectionEvent (the SDK can't be had): the events a stream reports.
package com.veldano.streaming.event;

public enum R5ConnectionEvent {
    START_STREAMING(0),
    DISCONNECTED(1),
    LICENSE_ERROR(2),
    BUFFER_FLUSH_START(3),
    BUFFER_FLUSH_EMPTY(4),
    ERROR(5),
    NET_STATUS(6);

    /** Text that came with the event, if any. */
    public String message;

    private final int code;

    R5ConnectionEvent(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }

    public static R5ConnectionEvent getEventFromCode(int code) {
        for (R5ConnectionEvent event : values()) {
            if (event.code == code) {
                return event;
            }
        }
        return null;
    }
}

/*
 * Pairs an event string with a long timestamp, set only by the constructor.
 */
package com.teltario.sdk.data;

@KeepClass
public class EventInfo {

    private String event;
    private long ts;

    public EventInfo(String event, long ts) {
        this.event = event;
        this.ts = ts;
    }
}

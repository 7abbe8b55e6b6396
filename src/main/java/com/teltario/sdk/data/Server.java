/*
 * Read-only server-opening model; time holds milliseconds, not seconds.
 */
package com.teltario.sdk.data;

/**
 * 开服信息，time 为开服时间（毫秒）
 */
public class Server {
    private String name;
    private long time;

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}

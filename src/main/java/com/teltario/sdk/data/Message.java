/*
 * Gson model of one message-centre message that extends Link. All fields are read-only except
 * status, the only one with a setter, so callers can mark a message read locally after parsing
 * without fetching it again.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心的消息，status 为 "read" 或 "not_read"，time 单位为秒
 */
public class Message extends Link {
    @SerializedName("_id")
    private String id;
    private String name;
    private String icon;
    private String content;
    private String status;
    /**
     * Seconds, not milliseconds, so multiply by 1000 before passing it to millisecond-based time
     * APIs.
     */
    private long time;
    @SerializedName("button_content")
    private String buttonContent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public String getButtonContent() {
        return buttonContent;
    }
}

package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心的通知，status 为 "read" 或 "not_read"，time 单位为秒
 */
public class Notification extends Link {
    @SerializedName("_id")
    private String id;
    private String name;
    private String icon;
    private String content;
    private String status;
    private long time;
    private String type;
    @SerializedName("game_id")
    private String gameId;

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

    public String getType() {
        return type;
    }

    public String getGameId() {
        return gameId;
    }
}

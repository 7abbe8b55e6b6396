/*
 * Extends Message, so Gson fills every message field plus type and game_id, the latter stored as
 * gameId.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心的通知：消息的字段之外还有 type 和 game_id
 */
public class Notification extends Message {
    private String type;
    @SerializedName("game_id")
    private String gameId;

    public String getType() {
        return type;
    }

    public String getGameId() {
        return gameId;
    }
}

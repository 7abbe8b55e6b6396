/*
 * Game gift package read by Gson, with several fields renamed from snake_case keys. Status and
 * code have setters so the UI can update a package after it is claimed.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏礼包
 */
public class Libao {
    /**
     * Mapped from the server's "_id" key.
     */
    @SerializedName("_id")
    private String id;
    private String name;
    private String content;
    private String condition;
    private String type;
    /**
     * Can be changed locally through setStatus after a claim.
     */
    private String status;
    /**
     * 领取后的个人礼包码
     */
    private String code;
    /**
     * 公共礼包码
     */
    @SerializedName("public_code")
    private String publicCode;
    @SerializedName("audit_mode")
    private String auditMode;
    @SerializedName("ling_method")
    private String lingMethod;
    @SerializedName("event_type")
    private String eventType;
    /**
     * Stays 0 when the key is absent from the JSON.
     */
    @SerializedName("event_amount")
    private int eventAmount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCondition() {
        return condition;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPublicCode() {
        return publicCode;
    }

    public String getAuditMode() {
        return auditMode;
    }

    public String getLingMethod() {
        return lingMethod;
    }

    public String getEventType() {
        return eventType;
    }

    public int getEventAmount() {
        return eventAmount;
    }
}

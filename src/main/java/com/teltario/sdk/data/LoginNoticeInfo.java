/*
 * Read-only model of a login notice that extends Link. Gson maps button_content onto
 * buttonContent, and emergency stays false when the JSON leaves it out.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 登录公告，emergency 为 true 时直接弹窗
 */
public class LoginNoticeInfo extends Link {
    private String content;
    @SerializedName("button_content")
    private String buttonContent;
    private boolean emergency;

    public String getContent() {
        return content;
    }

    public String getButtonContent() {
        return buttonContent;
    }

    public boolean isEmergency() {
        return emergency;
    }
}

/*
 * Holds one popup shown after login, including the link fields it inherits from Link. The
 * SerializedName annotations tell Gson to map the keys _id, close_button and jump_button onto the
 * camel-case fields. Nothing is changed after parsing, since only getters are exposed.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 登录后弹窗，图片弹窗的 content 是图片地址
 */
public class LoginDialogEntity extends Link {
    @SerializedName("_id")
    private String id;
    private String title;
    private String content;
    private String repeat;
    @SerializedName("close_button")
    private String closeButton;
    @SerializedName("jump_button")
    private String jumpButton;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getCloseButton() {
        return closeButton;
    }

    public String getJumpButton() {
        return jumpButton;
    }
}

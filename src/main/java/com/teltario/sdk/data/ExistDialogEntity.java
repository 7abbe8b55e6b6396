/*
 * Exit dialog data read by Gson, adding an id and text fields to the Link base.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 退出弹窗，content 是图片地址
 */
public class ExistDialogEntity extends Link {
    /**
     * Mapped from the server's "_id" key.
     */
    @SerializedName("_id")
    private String id;
    private String content;
    private String repeat;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getRepeat() {
        return repeat;
    }
}

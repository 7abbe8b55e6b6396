/*
 * Read-only Gson model of one floating-window marquee notice. Only _id is renamed, so renaming any
 * other field would change its JSON key.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 悬浮窗跑马灯公告
 */
public class Marquee {
    @SerializedName("_id")
    private String id;
    private String title;
    private String content;
    private String repeat;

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
}

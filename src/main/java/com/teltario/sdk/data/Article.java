/*
 * Article item read by Gson from the server's JSON, exposed through getters only.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 资讯文章，time 单位为秒
 */
public class Article {
    /**
     * The server sends the id under "_id".
     */
    @SerializedName("_id")
    private String id;
    private String title;
    private String desc;
    private String thumbnail;
    private String classify;
    private long time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getClassify() {
        return classify;
    }

    public long getTime() {
        return time;
    }
}

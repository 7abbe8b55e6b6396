/*
 * Read-only Gson model of the game-box download. file_size, download_url and download_image map
 * onto fileSize, url and image. fileSize stays the server's string, so it is shown as sent rather
 * than computed.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏盒下载信息
 */
public class ZBoxDownload {
    private String version;
    @SerializedName("file_size")
    private String fileSize;
    @SerializedName("download_url")
    private String url;
    @SerializedName("download_image")
    private String image;

    public String getVersion() {
        return version;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}

package com.teltario.sdk.download;

public interface OnDownloadListener {

    void onProgressChanged(String filepath, long currentSize, long totalSize, long speed);

    void onUploadSuccess(String filepath);

    void onUploadFailure(String filepath, String errorMsg);
}

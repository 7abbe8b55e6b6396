/*
 * Callbacks a download reports through: repeated progress in KB, then at most one success or
 * failure.
 */
package com.teltario.sdk.download;

public interface OnDownloadListener {

    void onProgressChanged(String filepath, long currentSize, long totalSize, long speed);

    void onDownloadSuccess(String filepath);

    void onDownloadFailure(String filepath, String errorMsg);
}

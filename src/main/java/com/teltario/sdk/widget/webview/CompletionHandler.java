/*
 * Callback for an asynchronous result of type T, with optional progress updates.
 */
package com.teltario.sdk.widget.webview;

public interface CompletionHandler<T> {
    void complete(T data);

    void complete();

    void setProgressData(T data);
}

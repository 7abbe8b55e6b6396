/*
 * Callback that delivers one returned value of type T.
 */
package com.teltario.sdk.widget.webview;

public interface OnReturnValue<T> {
    void onValue(T value);
}

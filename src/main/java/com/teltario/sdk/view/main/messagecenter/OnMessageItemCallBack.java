/*
 * Callback for taps on a message list item or on its skip button.
 */
package com.teltario.sdk.view.main.messagecenter;

/**
 * 消息中心列表项点击回调
 */
public interface OnMessageItemCallBack<T> {

    void onItemClick(T data);

    void onItemSkipButtonClick(T data);
}

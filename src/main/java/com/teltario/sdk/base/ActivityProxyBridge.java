package com.teltario.sdk.base;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives key and result events forwarded from the host activity; onBackPressed returning true
 * means the back press was consumed.
 */
public interface ActivityProxyBridge {

    /**
     * Activity onActivityResult 转发
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Activity  onKeyDown 转发
     * @param keyCode
     * @param event
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * onBackPressed拦截点，便于处理返回和返回到哪个Fragment
     * @return Fragment没有消费，那么交给Activity处理
     */
    boolean onBackPressed();
}

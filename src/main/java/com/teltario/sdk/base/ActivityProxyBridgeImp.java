/*
 * No-op bridge that ignores results, while both key hooks return false so the caller falls back to
 * its own handling; subclasses override only what they need.
 */
package com.teltario.sdk.base;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * ActivityProxyBridge的默认实现：不处理任何事件
 */
public class ActivityProxyBridgeImp implements ActivityProxyBridge {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

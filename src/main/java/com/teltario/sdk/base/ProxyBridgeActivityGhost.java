/*
 * Activity delegate that passes activity results and key presses to an optional
 * ActivityProxyBridgeImp, falling back to BaseActivity's defaults while none has been set.
 */
package com.teltario.sdk.base;

import android.content.Intent;
import android.view.KeyEvent;

public class ProxyBridgeActivityGhost extends BaseActivity {

    private ActivityProxyBridgeImp mProxyBridge;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mProxyBridge) {
            mProxyBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != mProxyBridge) {
            // The back key is offered to the bridge's onBackPressed first; only when that returns
            // false does the bridge's onKeyDown get the same event.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                boolean keyTrue = mProxyBridge.onBackPressed();
                if (keyTrue) {
                    //说明AppFragment的ResultFragment都消费了返回，那么对于Activity就不需要再做处理了
                    return true;
                }
            }
            return mProxyBridge.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setProxyBridge(ActivityProxyBridgeImp proxyBridge) {
        mProxyBridge = proxyBridge;
    }
}

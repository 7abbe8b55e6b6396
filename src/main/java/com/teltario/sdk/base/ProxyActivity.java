/*
 * Hosts a BaseActivity subclass, the ghost, whose class name comes from the launch intent.
 * onCreate creates it by reflection, and each lifecycle, result, permission and key callback is
 * forwarded to it after this activity's own handling. Back presses go to a registered go-back
 * listener or else to the ghost's onKeyDown, and finish the activity only when neither handles
 * them. onNewIntent relaunches intents meant for another ghost class.
 */
package com.teltario.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.teltario.sdk.IntentConstants;

/**
 * 代理Activity：按intent中的类名反射创建BaseActivity子类（ghost），并把生命周期转发给它
 */
public class ProxyActivity extends Activity {

    /**
     * Set in onCreate; a missing or wrong class name aborts creation with a RuntimeException, so
     * it is never null once onCreate returns.
     */
    private BaseActivity mGhost;

    /**
     * 只用于不是ProxyBridgeActivityGhost的ghost（如WebActivity）
     */
    private OnGoBackListener mOnGoBackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            String ghostClass = getIntent().getStringExtra(IntentConstants.PROXY_GHOST_CLASS_KEY);
            mGhost = (BaseActivity) Class.forName(ghostClass).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mGhost.setProxy(this);
        // 在设置内容之前（如窗口标志、屏幕方向）
        mGhost.onPreCreate();
        super.onCreate(savedInstanceState);
        mGhost.onCreate(savedInstanceState);
    }

    public ProxyBridgeActivityGhost getProxyActivityGhost() {
        // Throws ClassCastException when the ghost is not a ProxyBridgeActivityGhost.
        return (ProxyBridgeActivityGhost) mGhost;
    }

    /**
     * 返回键交给最后注册的一方：对ProxyBridgeActivityGhost，监听以桥的形式注册，
     * 之后再注册的桥（如LoginContainer）会替换它
     */
    public void setOnGoBackListener(final OnGoBackListener listener) {
        if (mGhost instanceof ProxyBridgeActivityGhost) {
            ((ProxyBridgeActivityGhost) mGhost).setProxyBridge(new ActivityProxyBridgeImp() {
                @Override
                public boolean onBackPressed() {
                    // Returning true reports the back press as handled to the bridge's caller.
                    listener.goBack();
                    return true;
                }
            });
        } else {
            mOnGoBackListener = listener;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SINGLE_TOP时任何ghost的intent都会到这个栈顶代理；别的ghost另开一个ProxyActivity
        if (!mGhost.getClass().getName().equals(intent.getStringExtra(IntentConstants.PROXY_GHOST_CLASS_KEY))) {
            // Without SINGLE_TOP the relaunch creates a new ProxyActivity instead of landing in
            // this onNewIntent again.
            intent.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        }
        // Later getIntent calls then see the new extras.
        setIntent(intent);
        mGhost.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGhost.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGhost.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGhost.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGhost.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mGhost.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGhost.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGhost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mGhost.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键统一走onBackPressed，其中同样先交给ghost
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true, so the key goes neither to the ghost nor to the default handling,
            // which would act on the same press a second time.
            onBackPressed();
            return true;
        }
        // Other keys go to the ghost first; the default handling runs only when the ghost returns
        // false.
        return mGhost.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * 不调用ghost的onBackPressed（它会回调这里）；ghost的onKeyDown把返回键交给桥
     */
    @Override
    public void onBackPressed() {
        if (mOnGoBackListener != null) {
            mOnGoBackListener.goBack();
        } else if (!mGhost.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            super.onBackPressed();
        }
    }
}

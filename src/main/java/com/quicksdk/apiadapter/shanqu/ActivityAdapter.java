/*
 * A channel-specific activity lifecycle adapter that mostly logs each callback under a tag built
 * from the configured channel name. onApplicationInit must run first, because it stores the
 * application context that getResId uses and sets the tag that ExtendAdapter copies. onResume
 * clears PayAdapter's in-payment flag. onDestroy drops the stored context and unregisters the SDK
 * event receiver that SdkAdapter holds.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.teltario.sdk.TeltarioGameSDK;

public class ActivityAdapter implements IActivityAdapter {

    public ActivityAdapter() {
    }

    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

    private static Context mContext;

    /**
     * This needs the context stored by onApplicationInit, and that context is null before init and
     * after onDestroy.
     */
    public static int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }


    @Override
    public void onApplicationInit(Context application) {
		/*
		 * 其他SDK初始化... 在这个方法中初始化的Context为这个Application
		 */
        mContext = application;
        // The channel name is read from AppConfig at init, and until then tag is an empty string.
        // ExtendAdapter copies whatever value tag holds when its instance is created.
        tag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(tag, "onApplicationInit");

    }

    public static String tag = "";

    @Override
    public void onCreate(Activity activity) {
        Log.i(tag, "onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(tag, "onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(tag, "onResume");
        // Coming back to the foreground ends any payment in progress, so a set flag is cleared on
        // every resume.
        if (PayAdapter.getInstance().isAtPay()) {
            PayAdapter.getInstance().setAtPay(false);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(tag, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(tag, "onStop");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(tag, "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(tag, "onDestroy");
        mContext = null;

		/*
		 * 其他SDK销毁的代码任然可以在这里调用
		 */
        try {
            // Any exception from unregistering is swallowed, so it cannot escape onDestroy.
            TeltarioGameSDK.unregisterSDKEventReceiver(SdkAdapter.getInstance().mEventReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(tag, "onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(tag, "onActivityResult");
    }
}

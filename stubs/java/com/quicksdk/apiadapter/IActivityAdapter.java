// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.apiadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * onApplicationInit 由 Application 调用，其余由游戏 Activity 的生命周期调用。
 */
public interface IActivityAdapter {
    void onApplicationInit(Context application);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

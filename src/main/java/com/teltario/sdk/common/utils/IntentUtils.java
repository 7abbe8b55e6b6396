/*
 * Builds intents that open a ghost page through ProxyActivity, carrying the ghost class name as an
 * extra next to the caller's bundle, and launches them.
 */
package com.teltario.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.teltario.sdk.IntentConstants;
import com.teltario.sdk.base.BaseActivity;
import com.teltario.sdk.base.ProxyActivity;

public class IntentUtils {

    /**
     * 通过ProxyActivity启动ghost页面；栈顶已是同一ghost的ProxyActivity时走其onNewIntent
     */
    public static void startActivity(Activity activity, Class<? extends BaseActivity> ghostClass, Bundle bundle) {
        Intent intent = getProxyIntent(activity, ghostClass, bundle);
        // SINGLE_TOP routes the intent to onNewIntent when a ProxyActivity is already on top;
        // ProxyActivity relaunches it without the flag when that proxy hosts another ghost.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * 网页每次新开一个ProxyActivity，非Activity的context需加NEW_TASK
     */
    public static void startWebActivity(Context context, Class<? extends BaseActivity> ghostClass, Bundle bundle) {
        Intent intent = getProxyIntent(context, ghostClass, bundle);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs NEW_TASK, or the framework
            // refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityByUri(Context context, String uri, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Caller flags are kept, and NEW_TASK is added for non-activity contexts as well.
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent getProxyIntent(Context context, Class<? extends BaseActivity> ghostClass, Bundle bundle) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(IntentConstants.PROXY_GHOST_CLASS_KEY, ghostClass.getName());
        if (bundle != null) {
            // Bundle extras are merged after the ghost key, so a bundle entry under the same key
            // replaces it.
            intent.putExtras(bundle);
        }
        return intent;
    }
}

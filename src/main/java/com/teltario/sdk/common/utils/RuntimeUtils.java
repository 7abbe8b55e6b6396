/*
 * Process-wide singleton that holds a main-looper Handler and one single-thread executor, both
 * shared by all callers. runInUiThread always goes through the handler queue, so posted work runs
 * later on the main thread even if the caller is already there. toast builds on this: it posts the
 * Toast creation and centers the toast when getTopActivity reports ProxyActivity on top.
 */
package com.teltario.sdk.common.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import com.teltario.sdk.base.ProxyActivity;

import io.sentry.Sentry;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RuntimeUtils {
    /**
     * Shared by every caller; removeRunnable clears everything queued on it.
     */
    private final Handler mHandler;
    private final ExecutorService mAppExecutor;

    private RuntimeUtils() {
        mHandler = new Handler(Looper.getMainLooper());
        // One worker thread, so tasks handed to getAppExecutor run one at a time in submission
        // order.
        mAppExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * RuntimeHolder's field is initialised by the class loader on first access, giving a lazily
     * created single instance without explicit locking.
     */
    public static RuntimeUtils getInstance() {
        return RuntimeHolder.INSTANCE;
    }

    public static boolean isInUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runInUiThread(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable should not be null");
        }
        mHandler.post(runnable);
    }

    public void runInUiThread(Runnable runnable, long delayMillis) {
        // A zero delay is allowed; a null runnable or a negative delay is rejected before anything
        // is queued.
        if (runnable == null || delayMillis < 0L) {
            throw new IllegalArgumentException("Runnable should not be null and Delaymillis should not be negative");
        }
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void toastR2String(final Context context, final String stringName){
        try {
            toast(context, ResFastUtils.getString(context, stringName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // If the named string cannot be resolved, the raw name is shown instead.
            toast(context, stringName);
        }
    }

    public void toast(final Context context, final CharSequence content) {
        if (context == null) {
            // With no context no toast is shown; the null is only reported to Sentry.
            Sentry.capture(new NullPointerException("toast context is null, content=>" + content));
        } else {
            runInUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                    String topActivity = getTopActivity(context);
                    if (ProxyActivity.class.getName().equals(topActivity)) {
                        toast.setGravity(Gravity.CENTER, toast.getXOffset(), toast.getYOffset());
                    }
                    toast.show();
                }
            });
        }
    }

    public ExecutorService getAppExecutor() {
        return this.mAppExecutor;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public void removeRunnable() {
        // The null token removes all pending callbacks and messages on the shared handler,
        // including ones posted by other callers.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Asks for up to 100 running tasks and returns the class name of the first one whose
            // top activity belongs to this app's package; null if none matches or the service is
            // unavailable.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
            if (runningTaskInfos != null) {
                for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                    ComponentName componentName = taskInfo.topActivity;
                    if (componentName != null && componentName.getPackageName().equals(context.getPackageName())) {
                        return componentName.getClassName();
                    }
                }
            }
        }
        return null;
    }

    private static class RuntimeHolder {
        private static final RuntimeUtils INSTANCE = new RuntimeUtils();
    }

}

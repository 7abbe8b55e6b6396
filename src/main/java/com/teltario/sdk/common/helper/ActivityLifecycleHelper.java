/*
 * Tracks the most recently resumed activity and the app's foreground and background transitions.
 * init must be called once to register the callbacks. Configuration changes are forwarded to the
 * float view, and each activity start or stop re-checks whether the process is in the foreground.
 * When that state flips while a user is logged in, a play-time "start" or "stop" event is sent.
 */
package com.teltario.sdk.common.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.ActivityLifecycleCallbacksImpl;

import java.util.List;

public class ActivityLifecycleHelper {

    private Activity mCurrentActivity;
    private final Application mApplication;

    private boolean mIsAppOnForeground = false;

    public static ActivityLifecycleHelper getInstance() {
        return ActivityLifecycleHelper.ActivityLifecycleHolder.INSTANCE;
    }

    public ActivityLifecycleHelper() {
        // The application is captured at construction, so Config.application must be set before
        // getInstance is first called; otherwise init fails on a null reference.
        mApplication = Config.application;
    }

    public void init() {
        mApplication.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                TeltarioFloat.configurationChanged(configuration);
            }

            @Override
            public void onLowMemory() {
            }
        });

        mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl() {

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                super.onActivityStarted(activity);
                // Both start and stop call recordPlayTime, which sends nothing unless the
                // foreground state has changed. Moving between two activities of the app therefore
                // produces no event.
                recordPlayTime();
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                super.onActivityResumed(activity);
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                super.onActivityStopped(activity);
                recordPlayTime();
            }
        });
    }

    /**
     * The app counts as in the foreground only when the screen is interactive and a running
     * process with this package's name has foreground importance. Any exception is reported and
     * the result is false.
     */
    private boolean isAppOnForeground() {
        boolean isOnForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            PowerManager pm = (PowerManager) mApplication.getSystemService(Context.POWER_SERVICE);
            // isInteractive is used above KITKAT (API 19), and isScreenOn on older releases.
            if (appProcesses != null && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? pm.isInteractive() : pm.isScreenOn())) {
                String packageName = mApplication.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (packageName.equals(appProcess.processName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isOnForeground = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
        return isOnForeground;
    }

    /**
     * Synchronized so that reading, comparing and updating mIsAppOnForeground happen as one step.
     * Example: the state starts false; the first activity start computes true and sends "start";
     * pressing Home makes the stop callback compute false and send "stop". The state updates even
     * when no user is logged in, so a login in mid-session sends nothing until the next flip.
     */
    private synchronized void recordPlayTime() {
        boolean curIsAppOnForeground = isAppOnForeground();
        if (curIsAppOnForeground != mIsAppOnForeground) {
            mIsAppOnForeground = curIsAppOnForeground;
            if (UserManager.getSingleton().isLoggedIn()) {
                String action = mIsAppOnForeground ? "start" : "stop";
                PlayTimeHelper.getInstance().sendRecordPlayTimeEvent(action, 0);
            }
        }
    }

    /**
     * Null until an activity resumes after init, and still holds the last resumed activity after
     * that activity stops.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private static class ActivityLifecycleHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();
    }
}

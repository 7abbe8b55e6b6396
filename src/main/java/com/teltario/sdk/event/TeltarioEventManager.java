/*
 * Keeps one process-wide list of receivers and sends each SDK event to all of them on the UI
 * thread. Registering and unregistering lock the list. onSDKEvent posts a task through
 * RuntimeUtils. That task copies the list under the same lock and calls ReflectUtils.invokeMethod
 * on each receiver with the event's integer code, adding params only when they are non-null. The
 * copy is made inside the posted task, so a receiver registered before the task runs still gets
 * the event.
 */
package com.teltario.sdk.event;

import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.ReflectUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;

import java.util.ArrayList;

public class TeltarioEventManager implements SDKEventReceiver {
    private final ArrayList<SDKEventReceiver> mReceivers = new ArrayList<>();

    /**
     * Holder idiom: the single instance is built the first time getInstance runs, and class
     * initialisation makes that thread-safe.
     */
    private static class TeltarioEventHolder {
        private static final TeltarioEventManager INSTANCE = new TeltarioEventManager();
    }

    private TeltarioEventManager() {
    }

    public static TeltarioEventManager getInstance() {
        return TeltarioEventHolder.INSTANCE;
    }

    /**
     * Returns the live list itself, not the snapshot that update works from.
     */
    public ArrayList<SDKEventReceiver> getReceivers() {
        return mReceivers;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        // A null receiver is ignored. Duplicates are not checked, so registering the same receiver
        // twice gives it two calls per event.
        if (receiver != null) {
            synchronized (mReceivers) {
                mReceivers.add(receiver);
            }
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null) {
            synchronized (mReceivers) {
                mReceivers.remove(receiver);
            }
        }
    }

    public void onSDKEvent(final SDKEventKey key) {
        onSDKEvent(key, null);
    }

    public void onSDKEvent(final SDKEventKey key, final Object params) {
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                update(key, params);
            }
        });
        // Logged on the calling thread, so this line can appear before any receiver has run.
        LogUtils.log("event=>" + key);
    }

    private void update(SDKEventKey key, Object params) {
        ArrayList<SDKEventReceiver> receivers;
        synchronized (mReceivers) {
            // The snapshot lets receivers register or unregister during dispatch without changing
            // the list the loop is walking.
            receivers = new ArrayList<>(mReceivers);
        }
        for (SDKEventReceiver receiver : receivers) {
            if (params != null) {
                ReflectUtils.invokeMethod(receiver, key.value(), params);
            } else {
                ReflectUtils.invokeMethod(receiver, key.value());
            }
        }
    }
}

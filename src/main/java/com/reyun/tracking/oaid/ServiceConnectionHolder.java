package com.reyun.tracking.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands the bound service's binder to the lookup thread.
 */
class ServiceConnectionHolder implements ServiceConnection {
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    ServiceConnectionHolder() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.clear();
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Waits up to 10 seconds for the connection; null when none came.
     */
    IBinder getBinder() throws InterruptedException {
        return binders.poll(10, TimeUnit.SECONDS);
    }
}

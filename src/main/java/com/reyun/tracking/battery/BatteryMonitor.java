/*
 * Samples the battery charge as a fraction by registering for the sticky battery-changed
 * broadcast, and appends each sample to the static BatteryStats list. It then reschedules itself
 * on the shared TaskScheduler every three minutes. The receiver built in the constructor is
 * registered on each run and unregistered after a successful read. The static BatteryStats fields
 * carry level, samples and flush time between runs.
 */
package com.reyun.tracking.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONArray;

final class BatteryMonitor implements Runnable {
    
    final Context context;
    final com.reyun.tracking.sdk.TaskScheduler scheduler;
    private BroadcastReceiver receiver;

    
    BatteryMonitor(Context context, com.reyun.tracking.sdk.TaskScheduler scheduler) {
        this.context = context;
        this.scheduler = scheduler;
        this.receiver = new BatteryReceiver(this);

    }

    @Override
    public void run() {
        
        Intent batteryStatus = null;
        try {
            // registerReceiver hands back the last sticky battery intent at once, so the level is
            // read synchronously here. If it throws, batteryStatus stays null, and the task is
            // then neither unregistered nor rescheduled.
            batteryStatus = context.registerReceiver(this.receiver, 
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
        }
        
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            // This is a fraction, not a percent: level 45 with scale 100 gives 0.45. The default
            // scale of 1 avoids dividing by zero when that extra is absent.
            float percentage = level * 1.0f / scale;
            // A stored level of zero marks the first sample, which skips the flush check. Every
            // later sample also tests whether thirty minutes have passed since lastFlushTime.
            if (BatteryStats.level == 0) {
                BatteryStats.level = percentage;
                try {
                    BatteryStats.levels.put(BatteryStats.level);
                } catch (Exception e) {}
            } else {
                BatteryStats.level = percentage;
                try {
                    BatteryStats.levels.put(BatteryStats.level);
                } catch (Exception e) {}
                // flush collected levels every 30 minutes
                if (System.currentTimeMillis() - BatteryStats.lastFlushTime >= 30 * 60 * 1000) {
                    BatteryStats.flush();
                    BatteryStats.lastFlushTime = System.currentTimeMillis();
                    // Starts a fresh array after the flush, so the next thirty-minute window holds
                    // only new samples.
                    BatteryStats.levels = new JSONArray();
                }
            }
            context.unregisterReceiver(this.receiver);
            // 3 * 60 * 1000 = 180000 ms between samples.
            scheduler.executeDelayed(this, 3 * 60 * 1000);
        }
        
    }
}

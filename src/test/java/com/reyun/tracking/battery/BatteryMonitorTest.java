/*
 * Drives a battery monitor through three readings by posting a sticky battery-changed broadcast
 * and running the monitor by hand, then checks what it kept and what it logged. Before each
 * reading the test rewinds BatteryStats.lastFlushTime to pick the case: 31 minutes ago, now, and
 * exactly 30 minutes ago.
 */
package com.reyun.tracking.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.reyun.tracking.sdk.TaskScheduler;
import com.teltario.sdk.GameTestCase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class BatteryMonitorTest extends GameTestCase {

    @Test
    public void readingsAreFlushedOnlyAfterHalfAnHourAndTheFirstOneNever() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BatteryMonitor monitor = new BatteryMonitor(context, TaskScheduler.getInstance(TaskType.Tracking));
        BatteryStats.level = 0;
        BatteryStats.levels = new JSONArray();
        // 半小时前刚报过：第一次读数只记下，不报
        BatteryStats.lastFlushTime = System.currentTimeMillis() - 31 * 60 * 1000;
        // Even with the last flush 31 minutes back, this first reading after level was set to 0 is
        // only appended, as 50/100 = 0.5.
        read(context, monitor, 50);
        assertEquals("[0.5]", BatteryStats.levels.toString());

        BatteryStats.lastFlushTime = System.currentTimeMillis();
        read(context, monitor, 25);
        assertEquals("[0.5,0.25]", BatteryStats.levels.toString());
        assertTrue(ShadowLog.getLogsForTag("battery").isEmpty());

        // Exactly 30 minutes back is enough: the three fractions go out as one "battery" log line,
        // the list empties and the flush time moves to about now.
        BatteryStats.lastFlushTime = System.currentTimeMillis() - 30 * 60 * 1000;
        read(context, monitor, 75);
        assertEquals("[0.5,0.25,0.75]", ShadowLog.getLogsForTag("battery").get(0).msg);
        assertEquals(0, BatteryStats.levels.length());
        assertTrue(System.currentTimeMillis() - BatteryStats.lastFlushTime < 60 * 1000);
    }

    /** The system's sticky battery broadcast says this level of 100; the monitor takes a reading. */
    private static void read(Context context, BatteryMonitor monitor, int level) {
        // The scale is fixed at 100, so the level passed in reads as a fraction: 25 becomes 0.25.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        context.sendStickyBroadcast(battery);
        monitor.run();
    }
}

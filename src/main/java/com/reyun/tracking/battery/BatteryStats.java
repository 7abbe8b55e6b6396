package com.reyun.tracking.battery;

import android.util.Log;

import org.json.JSONArray;

/**
 * Battery readings collected by BatteryMonitor since the last flush.
 */
final class BatteryStats {
    /** Last reading as a fraction; 0 until the first one. */
    static float level = 0;
    static JSONArray levels = new JSONArray();
    static long lastFlushTime = System.currentTimeMillis();

    private BatteryStats() {
    }

    /**
     * Writes out the readings collected since the last flush; the caller then starts a new array.
     */
    static void flush() {
        Log.d("battery", levels.toString());
    }
}

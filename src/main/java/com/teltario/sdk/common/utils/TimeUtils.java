/*
 * Time helpers that line local time up with server time. init fetches the server clock once and
 * stores the difference in seconds; getTime adds that difference to the local clock.
 * getDaysBetweenOffset counts calendar days in the default time zone.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;

import com.teltario.sdk.common.network.RetrofitCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.Time;

import java.util.TimeZone;

import retrofit2.Call;

/**
 * 以服务器时间为准的时间工具，时间单位为秒
 */
public class TimeUtils {

    /**
     * Milliseconds in one day, used to turn a local timestamp into a day number.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    // 服务器时间与本地时间的差值（秒）
    private static volatile long sOffset = 0;

    /**
     * 请求服务器时间并记录与本地时间的差值，失败时沿用上次的差值
     */
    public static void init(Context context) {
        // The request is asynchronous, so getTime keeps using an offset of 0 (or the previous one)
        // until the response arrives.
        RetrofitUtils.getApi().getTime().enqueue(new RetrofitCallBack<Time>() {
            @Override
            public void onSuccess(Call<Time> call, Time time) {
                // A missing or non-positive server time is ignored, leaving the offset unchanged.
                if (time != null && time.getCurrent() > 0) {
                    // Example: server time 1000100 s and local time 1000000 s give an offset of
                    // 100.
                    sOffset = time.getCurrent() - System.currentTimeMillis() / 1000;
                }
            }
        });
    }

    /**
     * 当前服务器时间（秒）
     */
    public static long getTime(Context context) {
        return System.currentTimeMillis() / 1000 + sOffset;
    }

    /**
     * 两个毫秒时间戳之间相隔的自然日数（按本地时区）
     */
    public static int getDaysBetweenOffset(long startMillis, long endMillis) {
        TimeZone timeZone = TimeZone.getDefault();
        // The zone offset is added before dividing so days break at local midnight; for example,
        // 23:00 and 01:00 the next local day give 1.
        long startDay = (startMillis + timeZone.getOffset(startMillis)) / DAY_MILLIS;
        long endDay = (endMillis + timeZone.getOffset(endMillis)) / DAY_MILLIS;
        return (int) (endDay - startDay);
    }
}

/*
 * Formats millisecond timestamps as text in the device's default time zone, with relative wording
 * for today and tomorrow.
 */
package com.teltario.sdk.common.helper;

import com.teltario.sdk.common.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm
     */
    public static String convertTimestampToMinuteDateFormat(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 今天：今天 HH:mm（N分钟/小时后/前）；明天：明天 HH:mm；其他：yyyy-MM-dd HH:mm
     */
    public static String transformSimpleTime(long timeMillis) {
        long now = System.currentTimeMillis();
        int dayDiff = TimeUtils.getDaysBetweenOffset(now, timeMillis);
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMillis));
        if (dayDiff == 0) {
            // The gap is absolute, so past and future share the wording and only the 后/前 suffix
            // differs; 90 minutes ahead gives 1小时后 because the division truncates.
            long diff = Math.abs(timeMillis - now);
            String distance = diff < HOUR_MILLIS ? (diff / MINUTE_MILLIS) + "分钟" : (diff / HOUR_MILLIS) + "小时";
            return "今天 " + hourMinute + "（" + distance + (timeMillis > now ? "后" : "前") + "）";
        } else if (dayDiff == 1) {
            return "明天 " + hourMinute;
        }
        // Every other day offset, past or future, falls through to the full date and time.
        return convertTimestampToMinuteDateFormat(timeMillis);
    }
}

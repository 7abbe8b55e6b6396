/*
 * Decides whether something keyed by a caller-chosen string may pass, based on a repeat type, and
 * keeps its state in SPUtils under the key plus a type-specific suffix. "once" passes only the
 * first time for a key. "once_a_day" passes at most once per calendar day and stamps the time when
 * it passes. "always" passes unless alwaysStatusRejectInToday has stamped that key today. A null
 * type always passes, and an unrecognized type is reported and also passes.
 */
package com.teltario.sdk.common.helper;

import android.text.format.DateUtils;

import com.teltario.sdk.common.utils.SPUtils;

/**
 * 根据配置的重复类型判断是否放行
 */

public class RepeatHelper {

    public static final String REPEAT_TYPE_ONCE = "once";
    public static final String REPEAT_TYPE_ALWAYS = "always";
    public static final String REPEAT_TYPE_ONCE_A_DAY = "once_a_day";

    public static boolean isPass(String onlyKey, String repeatType) {
        boolean canScreen = true;
        if (repeatType != null) {
            switch (repeatType) {
                case REPEAT_TYPE_ONCE:
                    canScreen = isPassOnce(onlyKey);
                    break;
                case REPEAT_TYPE_ALWAYS:
                    canScreen = isPassAlways(onlyKey);
                    break;
                case REPEAT_TYPE_ONCE_A_DAY:
                    canScreen = isPassOnceDay(onlyKey);
                    break;
                default:
                    // The report goes through ExceptionHelper, and canScreen keeps its initial
                    // true.
                    ExceptionHelper.throwExceptionInDebugOrPostSentry(new IllegalStateException("repeatType=" + repeatType + "is illegal"));
            }
        }
        return canScreen;
    }

    private static final String REPEAT_ONCE_DAY_KEY = "REPEAT_ONCE_DAY_KEY";

    private static boolean isPassOnceDay(String onlyKey) {
        boolean isPass;
        // A missing stamp reads as 0, the epoch, which is not today, so the first check for a key
        // passes.
        long timeTag = SPUtils.getLong(onlyKey + REPEAT_ONCE_DAY_KEY, 0);
        if (DateUtils.isToday(timeTag)) {
            isPass = false;
        } else {
            // The stamp is written only when passing, so later checks on the same day fail, and
            // the first check on the next day passes again.
            SPUtils.setLong(onlyKey + REPEAT_ONCE_DAY_KEY, System.currentTimeMillis());
            isPass = true;
        }
        return isPass;
    }

    private static final String REPEAT_ONCE_KEY = "REPEAT_ONCE_KEY";

    private static boolean isPassOnce(String onlyKey) {
        boolean isPass;
        boolean isFirstShow = SPUtils.getBoolean(onlyKey + REPEAT_ONCE_KEY, true);
        if (isFirstShow) {
            // The flag flips on the first pass and is never reset, so a given key passes only
            // once.
            SPUtils.setBoolean(onlyKey + REPEAT_ONCE_KEY, false);
            isPass = true;
        } else {
            isPass = false;
        }
        return isPass;
    }

    private static final String REPEAT_ALWAYS_KEY = "REPEAT_ALWAYS_KEY";

    private static boolean isPassAlways(String onlyKey) {
        long timeTag = SPUtils.getLong(onlyKey + REPEAT_ALWAYS_KEY, 0);
        // This check only reads the stamp. Only alwaysStatusRejectInToday writes it, so without a
        // rejection this type passes every time.
        return !DateUtils.isToday(timeTag);
    }

    /**
     * always 类型：记录今日拒绝，今日内该 onlyKey 不再放行
     */
    public static void alwaysStatusRejectInToday(String onlyKey) {
        SPUtils.setLong(onlyKey + REPEAT_ALWAYS_KEY, System.currentTimeMillis());
    }
}

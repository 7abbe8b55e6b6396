/*
 * Typed get, set and remove helpers over one private SharedPreferences file. Each getter without a
 * default falls back to false, 0, 0L or the empty string.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.sdk.common.Config;

/**
 * 所有键值存在同一个SharedPreferences文件中
 */
public class SPUtils {

    private static final String SP_NAME = "teltario_sdk_sp";

    /**
     * Config.applicationContext must be set before any call, because every read and write starts
     * here.
     */
    public static SharedPreferences getSp() {
        return Config.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply writes to disk asynchronously; a read right after sees the new value through the
        // in-memory copy.
        getSp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key gives an empty string, not null; LogPostUtils relies on this when its
        // cache is absent.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}

package com.reyun.tracking.oaid;

import android.content.Context;

/**
 * Keeps the lookup result in SharedPreferences; a missing entry reads as "".
 */
class OaidCache {

    static String read(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    static void save(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

/*
 * Reads and writes strings in the private shared-preferences file "gh_gid". A missing key reads as
 * "". Writes use apply(), so they are saved to disk asynchronously.
 */
package com.gh.gid;

import android.content.Context;

import java.nio.charset.Charset;

class Util {
    static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String SP_NAME = "gh_gid";

    static String getString(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    static void setString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

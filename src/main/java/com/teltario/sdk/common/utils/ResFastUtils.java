/*
 * Looks up a string resource by its name rather than by its id.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResFastUtils {

    /**
     * 按名称取字符串，找不到时抛出Resources.NotFoundException
     */
    public static String getString(Context context, String name) throws Resources.NotFoundException {
        // ResUtils.getString turns the name into a resource id, which Resources then resolves to
        // the text.
        return context.getResources().getString(ResUtils.getString(context, name));
    }
}

/*
 * Looks up Android resource ids by name at runtime rather than through compile-time R constants.
 * The three-argument getId reads a field of the package's generated R inner class by reflection.
 * The typed getters ask Resources.getIdentifier with the application context's package name. Both
 * paths yield 0 when the name is not found. getDimen is separate: it scales a size down on
 * lower-density screens.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class ResUtils {
    /**
     * className is the R inner class, such as "id" or "layout", and name is the field inside it;
     * any failure, including a missing class or field, is printed and returns 0.
     */
    public static int getId(Context context, String className, String name) {
        int ret = 0;
        try {
            Class cls = Class.forName(context.getPackageName() + ".R$" + className);
            Field field = cls.getField(name);
            // R fields are static, so Field.get ignores its argument here; the value is read back
            // from its string form into an int.
            ret = Integer.parseInt(field.get(field.getName()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getAnim(Context context, String animName) {
        // The application context supplies both the Resources and the package name, so the result
        // does not depend on which activity passed the context in.
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(animName, "anim", applicationContext.getPackageName());
    }

    public static int getLayout(Context context, String layoutName) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(layoutName, "layout", applicationContext.getPackageName());
    }

    public static int getId(Context context, String idName) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(idName, "id", applicationContext.getPackageName());
    }

    public static int getString(Context context, String stringName) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(stringName, "string", applicationContext.getPackageName());
    }

    public static int getDrawable(Context context, String drawableName) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(drawableName, "drawable", applicationContext.getPackageName());
    }

    public static int getStyle(Context context, String styleName) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(styleName, "style", applicationContext.getPackageName());
    }

    public static int getColor(Context context, String name) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(name, "color", applicationContext.getPackageName());
    }

    public static int getXml(Context context, String name) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getResources().getIdentifier(name, "xml", applicationContext.getPackageName());
    }

    /**
     * At density 2 or more the value passes through unchanged; below that it is cut by one eighth,
     * e.g. 16 at density 1.5 becomes 14.
     */
    public static float getDimen(Context context, float value) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.density >= 2)
            return value;
        else
            return value * 0.875f;
    }
}

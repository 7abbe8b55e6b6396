/*
 * Calls a tracking SDK only through reflection, so the app runs whether or not that SDK is on the
 * classpath. Each method loads the class by name, finds a static method and invokes it with a null
 * receiver. Any failure, such as a missing class or method, is printed and otherwise ignored.
 */
package com.teltario.sdk.common.utils;

import android.app.Application;

import java.lang.reflect.Method;

public class TrackingUtils {

    private static final String TRACKING_APP_KEY = "YOUR_TRACKING_APP_KEY";

    public static void initWithKeyAndChannelId(Application application, String channelId) {
        try {
            Class trackingClass = Class.forName("com.reyun.tracking.sdk.Tracking");
            Method method = trackingClass.getMethod("initWithKeyAndChannelId", Application.class, String.class, String.class);
            method.invoke(null, application, TRACKING_APP_KEY, channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoginSuccessBusiness(String uid) {
        try {
            Class trackingClass = Class.forName("com.reyun.tracking.sdk.Tracking");
            Method method = trackingClass.getMethod("setLoginSuccessBusiness", String.class);
            method.invoke(null, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTrackingDeviceId() {
        String deviceId = "";
        try {
            Class trackingClass = Class.forName("com.reyun.tracking.sdk.Tracking");
            Method method = trackingClass.getMethod("getDeviceId");
            // Stays "" when the call fails; a null returned by the SDK itself is passed through as
            // null.
            deviceId = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
}

// Stand-in for the tracking SDK's entry (reached by reflection from TrackingUtils): starts the repo's OAID and battery collectors.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;

import com.reyun.tracking.battery.TaskType;
import com.reyun.tracking.oaid.OaidCallback;
import com.reyun.tracking.oaid.OaidFetcher;

import java.lang.reflect.Constructor;

public class Tracking {
    private static volatile String sDeviceId;

    /**
     * 开始取 OAID（作为设备 id）和采集电量，都在 Tracking 的后台线程上运行。替身不上报，appKey 和
     * channelId 不用。
     */
    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        new OaidFetcher(new OaidCallback() {
            @Override
            public void onResult(String oaid, boolean found) {
                if (found) {
                    sDeviceId = oaid;
                }
            }
        }, application).loadOaid();

        TaskScheduler scheduler = TaskScheduler.getInstance(TaskType.Tracking);
        try {
            // BatteryMonitor 是包内可见的类，只能通过反射创建
            Constructor<?> constructor = Class.forName("com.reyun.tracking.battery.BatteryMonitor")
                    .getDeclaredConstructor(Context.class, TaskScheduler.class);
            constructor.setAccessible(true);
            scheduler.execute((Runnable) constructor.newInstance(application, scheduler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录事件；替身不上报，什么也不做。
     */
    public static void setLoginSuccessBusiness(String accountId) {
    }

    /**
     * 取到 OAID 之前返回 null。
     */
    public static String getDeviceId() {
        return sDeviceId;
    }
}

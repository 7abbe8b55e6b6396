// Stand-in for the tracking SDK's entry (reached by reflection from TrackingUtils): starts the repo's OAID and battery collectors.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.reyun.tracking.battery.TaskType;
import com.reyun.tracking.oaid.OaidCallback;
import com.reyun.tracking.oaid.OaidFetcher;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracking {
    private static volatile String sDeviceId;
    /** 初始化时的渠道 id；未初始化时为 null。 */
    private static volatile String sChannelId;
    /** 报过登录成功的帐号，按先后。 */
    private static final List<String> sLoginAccounts = new CopyOnWriteArrayList<String>();

    /**
     * 开始取 OAID（作为设备 id；取不到时用本机保存的随机 id）和采集电量，都在 Tracking 的后台线程上
     * 运行。替身不上报，appKey 不用。
     */
    public static void initWithKeyAndChannelId(final Application application, String appKey, String channelId) {
        sChannelId = channelId;
        new OaidFetcher(new OaidCallback() {
            @Override
            public void onResult(String oaid, boolean found) {
                sDeviceId = found ? oaid : localDeviceId(application);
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

    private static String localDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tracking_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * 登录事件；替身不上报，只记下帐号。
     */
    public static void setLoginSuccessBusiness(String accountId) {
        sLoginAccounts.add(accountId);
    }

    /**
     * 取到设备 id 之前返回 null。
     */
    public static String getDeviceId() {
        return sDeviceId;
    }

    /** 替身记下的初始化渠道（null：未初始化）和登录帐号，供测试查看。 */
    public static String getChannelId() {
        return sChannelId;
    }

    public static List<String> getLoginAccounts() {
        return sLoginAccounts;
    }

    /** 清空替身的状态，如同新的进程。 */
    public static void reset() {
        sDeviceId = null;
        sChannelId = null;
        sLoginAccounts.clear();
    }
}

/*
 * Supplies a stable device identifier. It checks memory first, then a private SharedPreferences
 * file, then the system ANDROID_ID, and finally generates a random UUID. The first value found is
 * persisted, so later calls and later launches return the same string, even when it is a generated
 * UUID. Config.applicationContext must be set before getInstance is first called, because the
 * constructor opens the preferences through it.
 */
package com.teltario.sdk.common.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltario.sdk.common.Config;

import java.util.UUID;

public class AndroidIdHelper {

    public static AndroidIdHelper getInstance() {
        return AndroidIdHelper.AndroidIdHolder.INSTANCE;
    }

    private static final String ANDROID_ID_SP_KEY = "android_id_sp_key";
    private final SharedPreferences mSp;
    private String mAndroidId;

    private AndroidIdHelper() {
        mSp = Config.applicationContext.getSharedPreferences("TeltaRioAndroidId", Context.MODE_PRIVATE);
    }

    public String getAndroidId() {
        String androidId;
        if (!TextUtils.isEmpty(mAndroidId)) {
            androidId = mAndroidId;
        } else {
            // 缓存中没有, 从 Sp 中读取
            androidId = loadAndroidIdFromSp();
            if (!TextUtils.isEmpty(androidId)) {
                mAndroidId = androidId;
            } else {
                // Sp 中没有, 从设备获取
                androidId = getDeviceAndroidId();
                // 获取不到设备 AndroidId, 使用 UUID 代替
                if (TextUtils.isEmpty(androidId)) {
                    // Only reached when the system returns null or an empty ANDROID_ID; the UUID
                    // is then stored like a real ID, so it stays fixed for later reads.
                    androidId = UUID.randomUUID().toString();
                }

                // 保存到 Sp 和内存缓存中
                saveAndroidIdToSp(androidId);
                mAndroidId = androidId;
            }
        }

        return androidId;
    }

    @SuppressLint("HardwareIds")
    private String getDeviceAndroidId() {
        return Settings.Secure.getString(Config.applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String loadAndroidIdFromSp() {
        return mSp.getString(ANDROID_ID_SP_KEY, "");
    }

    private void saveAndroidIdToSp(String androidId) {
        // apply() writes asynchronously. The memory field set right after the call covers reads in
        // this process before the write reaches disk.
        mSp.edit().putString(ANDROID_ID_SP_KEY, androidId).apply();
    }

    private static class AndroidIdHolder {
        private static final AndroidIdHelper INSTANCE = new AndroidIdHelper();
    }
}

/*
 * Produces an identifier for the device and the device fields that go into gid requests.
 * generateDeviceId first returns the id cached by Util under "device_id". If none is cached, it
 * hashes ANDROID_ID (or a random UUID) together with build values, then stores the result. toJson
 * builds the request body that NetworkHelper posts. removeSpDeviceId blanks the cache, so the next
 * generateDeviceId derives an id again.
 */
package com.gh.gid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gh.gid.provider.GidProviderHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 设备信息，用于本地生成设备标识及向服务器请求 gid
 */
public class DeviceInfo {
    private static final String SP_DEVICE_ID = "device_id";

    private final Context mContext;
    private final boolean mAllowInternet;
    private final String mAndroidId;

    /**
     * @param allowInternet 是否允许通过网络请求（需用户同意）
     */
    public DeviceInfo(Context context, boolean allowInternet) {
        // Keeps the application context, so this object holds no reference to an activity.
        mContext = context.getApplicationContext();
        mAllowInternet = allowInternet;
        // Read once. It can be null, and toJson sends "" in that case.
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isAllowInternet() {
        return mAllowInternet;
    }

    /**
     * 根据设备信息生成设备标识，并缓存到应用中，等服务器 gid 返回后再合并
     *
     * @return 设备标识
     */
    public String generateDeviceId() {
        // Util.getString returns "" for a missing key, so the empty check covers both a missing id
        // and one blanked by removeSpDeviceId.
        String deviceId = loadSpDeviceId(mContext);
        if (TextUtils.isEmpty(deviceId)) {
            // With no ANDROID_ID, the random seed gives a different id each time one is derived
            // anew; with one, the same ANDROID_ID and build values always yield the same id.
            String seed = TextUtils.isEmpty(mAndroidId) ? UUID.randomUUID().toString() : mAndroidId;
            seed += Build.BRAND + Build.MODEL + Build.FINGERPRINT;
            // nameUUIDFromBytes hashes the seed into a 36-character UUID, and removing its four
            // dashes leaves 32 hex characters.
            deviceId = UUID.nameUUIDFromBytes(seed.getBytes(Util.UTF_8)).toString().replace("-", "");
            Util.setString(mContext, SP_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 请求服务器时携带的设备信息
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("android_id", mAndroidId == null ? "" : mAndroidId);
        json.put("oaid", GidProviderHelper.getInstance().loadShareOaid(mContext));
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("package_name", mContext.getPackageName());
        return json;
    }

    public static String loadSpDeviceId(Context context) {
        return Util.getString(context, SP_DEVICE_ID);
    }

    /**
     * Writes "" rather than removing the key; getString reads both the same way.
     */
    public static void removeSpDeviceId(Context context) {
        Util.setString(context, SP_DEVICE_ID, "");
    }
}

/*
 * Gathers device, system, network and SDK configuration values into one JSON object, then returns
 * its text form Base64-encoded as a single line. All the fields are added inside one try block, so
 * a failure partway through, such as a failed shell read, keeps the keys already added and drops
 * the rest, and the partial object is still encoded. The gid value comes through a synchronized
 * helper, so concurrent callers fetch it one at a time.
 */
package com.teltario.sdk.common.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.gh.gid.GidHelper;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.utils.NetworkUtils;
import com.teltario.sdk.common.utils.TrackingUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 数据Helper
 */

public class MetaHelper {

    @SuppressLint("HardwareIds")
    public static String getMetaData(Context context) {

        JSONObject meta = new JSONObject();

        // One try block covers every put, so any exception stops field collection at that point
        // rather than returning nothing.
        try {
            meta.put("oaid", Config.sOaid);

            // The key is always written; when the tracking switch is off it holds an empty string,
            // so the JSON shape does not depend on the flag.
            if (Config.sOpenReyun)
                meta.put("reyun_device_id", TrackingUtils.getTrackingDeviceId());
            else
                meta.put("reyun_device_id", "");

            meta.put("game_box_channel", Config.sGameBoxChannel);
            meta.put("ghzs_existed", Config.sGhzsExisted);
            meta.put("game_id", Config.sGameId);
            meta.put("channel", Config.sChannel);
            meta.put("gid", getGid(context));

            meta.put("imei", Config.sImei);
            // The MAC comes from the current Wi-Fi connection info of the application-level
            // WifiManager.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            // An empty value or the literal ":::::" is skipped, which leaves the "mac" key out of
            // the JSON entirely.
            if (!TextUtils.isEmpty(mac) && !":::::".equals(mac)) {
                meta.put("mac", mac);
            }

            meta.put("manufacturer", android.os.Build.MANUFACTURER);
            meta.put("model", android.os.Build.MODEL);

            meta.put("android_id", Config.sAndroidId);
            meta.put("sdk", android.os.Build.VERSION.SDK_INT);
            meta.put("release", android.os.Build.VERSION.RELEASE);
            meta.put("network", NetworkUtils.getConnectedType(context));

            // Both keys carry the same hard-coded SDK version literal.
            meta.put("version", "4.5.3");
            meta.put("sdk_version", "4.5.3");

            // For three specific manufacturers a system property is read by running getprop and
            // taking the first line of its output as "system". Any other manufacturer gets no
            // "system" key.
            if ("Meizu".equals(android.os.Build.MANUFACTURER)) {
                Process p = Runtime.getRuntime().exec("getprop ro.build.display.id");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                String system = input.readLine();
                input.close();
                meta.put("system", system);
            } else if ("Xiaomi".equals(android.os.Build.MANUFACTURER)) {
                Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                // The value is built from a fixed prefix plus the version name, then the version
                // code is appended with no separator. A name "V12" and code "10" would give the
                // prefix followed by "V1210".
                String system = "MIUI " + input.readLine();
                input.close();

                p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.code");
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                system = system + input.readLine();
                input.close();
                meta.put("system", system);
            } else if ("HUAWEI".equals(android.os.Build.MANUFACTURER)) {
                Process p = Runtime.getRuntime().exec("getprop ro.build.version.emui");
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                String system = input.readLine();
                input.close();
                meta.put("system", system);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = "";
        try {
            // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to get one
            // continuous string. If the UTF-8 conversion fails, the empty string set above is
            // returned.
            s = new String(Base64.encode(meta.toString().getBytes(), Base64.DEFAULT), "UTF-8").replaceAll("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Being static synchronized, this locks on the class, so concurrent metadata builds fetch the
     * gid one after another.
     */
    private synchronized static String getGid(Context context) {
        String gid = GidHelper.getInstance(context.getApplicationContext()).getGid();
        return gid;
    }

}

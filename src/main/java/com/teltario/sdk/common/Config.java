/*
 * Holds process-wide SDK settings and device identifiers in static fields that other code reads
 * directly. initConfig fills the identifier and channel fields, and it needs activity and
 * applicationContext to be set first because it dereferences both. The OAID arrives through an
 * asynchronous callback, so sOaid can still be empty for a while after initConfig returns.
 * checkGameActivity switches the stored host activity to a new game activity and re-initialises
 * the float view and the payment plugin against it.
 */
package com.teltario.sdk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gh.gid.GidHelper;
import com.gh.gid.OaidHelper;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.leon.channel.helper.ChannelReaderUtil;
import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.helper.AndroidIdHelper;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.TokenUtils;

public class Config {

    public static final boolean DEBUG = false;

    public static final String VERSION = "4.5.3";

    public static final String CLIENT_KEY_META_KEY = "teltario_client_key";
    public static final String GAME_ID_META_KEY = "teltario_game_id";

    public static String sClientKey;
    public static String sGameId;
    public static String sAndroidId;

    public static String sImei;
    /**
     * Starts as "" rather than null, so code that reads it before the OAID callback fires gets an
     * empty string; the callback only replaces it with a non-empty value.
     */
    public static String sOaid = "";
    public static String sChannel;
    public static String sGameBoxChannel;
    public static boolean sGhzsExisted;
    public static boolean sOpenReyun = false;

    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    public static Application application;
    public static Context applicationContext;

    @SuppressLint("HardwareIds")
    public static void initConfig() {
        try {
            GidHelper.getInstance(applicationContext).getOaid(new OaidHelper.AppIdsUpdater() {
                @Override
                public void onOaid(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {
                        Config.sOaid = oaid;
                    }
                    LogUtils.log("oaid=>" + oaid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The IMEI is read only when the phone-state permission is granted and the API level is
        // below Q (29). In every other case it is stored as "", so sImei is never left null here.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            sImei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } else {
            sImei = "";
        }

        String channel = "";
        // A failed channel read is swallowed, and a null or empty result is turned into "", so
        // sChannel always ends up non-null.
        try {
            channel = ChannelReaderUtil.getChannel(activity.getApplicationContext());
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        sChannel = channel;

        sAndroidId = AndroidIdHelper.getInstance().getAndroidId();
        sGameBoxChannel = TokenUtils.getChannel(applicationContext);
        // Records whether one specific package is installed on the device, for later checks
        // through sGhzsExisted.
        sGhzsExisted = PackageUtils.isPackageInstalled(activity, "com.gh.gamecenter");
        LogUtils.log("CHANNEL = " + sChannel);
        LogUtils.log("VERSION = " + VERSION);
        LogUtils.log("GHZS_EXISTED = " + sGhzsExisted);
        LogUtils.log("GAME_BOX_CHANNEL = " + sGameBoxChannel);
    }

    public static void checkGameActivity(Activity gameActivity) {
        // Skips proxy activities, the activity already stored, and activities that are finishing.
        // Because of this, the float view and payment plugin are re-initialised only when a new
        // live game activity appears.
        if (!(gameActivity instanceof ProxyActivity) && gameActivity != Config.activity && !gameActivity.isFinishing()) {
            Config.activity = gameActivity;
            TeltarioFloat.init(activity);
            IpaynowPlugin.getInstance().init(activity);
        }
    }
}

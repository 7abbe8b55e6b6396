/*
 * Singleton that holds login-flow flags. The auto-login flag, the first-login flag and the
 * first-startup timestamp are persisted through SPUtils. The switch-account, sub-user-switch and
 * force-manual-login flags live only in memory and are reset when the process restarts. The holder
 * class creates the instance on the first getSingleton call, and the constructor records the first
 * startup time at that point.
 */
package com.teltario.sdk.common;

import android.annotation.SuppressLint;

import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.data.SubUserInfo;

public class SDKConfigManager {

    private static final String AUTO_LOGIN_KEY = "AUTO_LOGIN_KEY";
    private static final String FIRST_LOGIN_KEY = "FIRST_LOGIN_KEY";

    private static final String FIRST_STARTUP_TIME_KEY = "FIRST_STARTUP_TIME_KEY";

    private boolean mForceManualLogin = false;

    private SubUserInfo mSwitchSubUserData = null;
    private boolean mSwitchAccount = false;

    public static SDKConfigManager getSingleton() {
        return SDKConfigManager.SDKConfigHolder.INSTANCE;
    }

    public SDKConfigManager() {
        long firstTime = SPUtils.getLong(FIRST_STARTUP_TIME_KEY, 0);
        // 0 is the default when the key is absent, so the timestamp is written only on the first
        // construction after install. Later launches keep that original value.
        if (firstTime == 0) {
            // 记录首次打开时间
            SPUtils.setLong(FIRST_STARTUP_TIME_KEY, System.currentTimeMillis());
        }
    }

    public boolean isAutoLogin() {
        return SPUtils.getBoolean(AUTO_LOGIN_KEY, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        SPUtils.setBoolean(AUTO_LOGIN_KEY, autoLogin);
    }

    public boolean isFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login until setFirstLogin(false)
        // is stored.
        return SPUtils.getBoolean(FIRST_LOGIN_KEY, true);
    }

    public void setFirstLogin(boolean firstLogin) {
        SPUtils.setBoolean(FIRST_LOGIN_KEY, firstLogin);
    }

    public SubUserInfo getSwitchSubUserData() {
        return mSwitchSubUserData;
    }

    public void setSwitchSubUserData(SubUserInfo data) {
        mSwitchSubUserData = data;
    }

    /**
     * Derived from mSwitchSubUserData: a non-null value means a sub-user switch is pending, and
     * setting it back to null ends the switch.
     */
    public boolean isSwitchSubUser() {
        return mSwitchSubUserData != null;
    }

    public boolean isSwitchAccount() {
        return mSwitchAccount;
    }

    public void setSwitchAccount(boolean switchAccount) {
        mSwitchAccount = switchAccount;
    }

    public boolean isForceManualLogin() {
        return mForceManualLogin;
    }

    public void setForceManualLogin(boolean forceManualLogin) {
        mForceManualLogin = forceManualLogin;
    }

    public long getFirstStartupTime() {
        return SPUtils.getLong(FIRST_STARTUP_TIME_KEY);
    }

    @SuppressLint("ApplySharedPref")
    public void exitSDK(boolean exitApp) {
        if (exitApp) {
            // commit() writes synchronously, so the cleared auto-login flag is on disk before
            // System.exit ends the process. An asynchronous apply() might not finish in time.
            SPUtils.getSp().edit()
                    .putBoolean(AUTO_LOGIN_KEY, false)
                    .commit();
        }
        // The process exits whatever exitApp is; exitApp only decides whether auto-login is turned
        // off first.
        System.exit(0);
    }

    private static class SDKConfigHolder {
        private static final SDKConfigManager INSTANCE = new SDKConfigManager();
    }
}

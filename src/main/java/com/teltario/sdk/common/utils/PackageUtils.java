/*
 * Package queries and intents for the host app and other installed apps. It reads manifest
 * meta-data and the app label, checks whether a package is installed, and picks an installed game
 * box package from the list cached by ApiCacheHelper, optionally with a minimum version code. It
 * also reads package info from an APK file and builds the install intent for one. Install checks
 * all go through getInstalledPackageInfo, which turns a missing package into null.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.teltario.sdk.common.helper.ApiCacheHelper;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.provider.TeltarioFileProvider;

import java.io.File;

public class PackageUtils {

    /**
     * Authority passed to TeltarioFileProvider when building the content URI for an APK on Android
     * N and later.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.teltario.sdk.fileprovider";
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    /**
     * 读取manifest中的meta-data，数字等非字符串值转为字符串，不存在时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed; without it info.metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                if (value != null) {
                    // Values of any type come back as text; an integer meta-data value of 123 is
                    // returned as "123".
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getInstalledPackageInfo(context, packageName) != null;
    }

    public static boolean isGameBoxInstalled(Context context) {
        return getLocalDefaultGameBoxPackageName(context) != null;
    }

    public static String getLocalDefaultGameBoxPackageName(Context context) {
        // A minimum of -1 lets any installed version of a listed box package pass the version
        // check.
        return getLocalDefaultGameBoxPackageName(context, -1);
    }

    /**
     * 按接口下发的顺序返回第一个已安装且版本号不低于minVersionCode的盒子包名，没有则返回null
     */
    public static String getLocalDefaultGameBoxPackageName(Context context, int minVersionCode) {
        // Packages are checked in the order of the cached list, so the earliest installed match
        // wins even if a later one has a higher version.
        for (String packageName : ApiCacheHelper.getInstance().getZBoxPackages()) {
            PackageInfo packageInfo = getInstalledPackageInfo(context, packageName);
            if (packageInfo != null && packageInfo.versionCode >= minVersionCode) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * 已安装支持授权登录的盒子版本
     */
    public static boolean canAppAuthLogin(Context context) {
        // Reuses the ordered box lookup with BoxIntentHelper.AUTH_LOGIN_MIN_VERSION_CODE as the
        // version floor.
        return getLocalDefaultGameBoxPackageName(context, BoxIntentHelper.AUTH_LOGIN_MIN_VERSION_CODE) != null;
    }

    public static String getAppNameForCurrentContext(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure while reading the label gives an empty string, not null.
        return "";
    }

    public static boolean isAliPayInstalled(Context context) {
        return isPackageInstalled(context, ALIPAY_PACKAGE_NAME);
    }

    /**
     * 读取apk文件的包信息，解析失败返回null
     */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        // Flags of 0 ask for the basic package fields only.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    public static Intent getInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N on, the file is exposed through a content URI from the file provider
        // instead of a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = TeltarioFileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(apkPath));
            // The receiving installer needs this grant to read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(apkPath));
        }
        // This MIME type makes the intent resolve to a package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * A package that is not installed shows up as NameNotFoundException, which is turned into null
     * so callers can compare with null.
     */
    private static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

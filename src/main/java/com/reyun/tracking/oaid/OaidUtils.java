package com.reyun.tracking.oaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;

import java.security.MessageDigest;

class OaidUtils {

    /**
     * Reads the "value" column of the first row and closes the cursor; null when there is none.
     */
    static String readOaid(Cursor cursor) {
        String oaid = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return oaid;
    }

    /**
     * Digest of an installed package's first signing certificate as lower-case hex; "" on any
     * failure. The package manager comes from the running application.
     */
    static String getPackageSignature(String pkg, String algorithm) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return signature(context, pkg, algorithm);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * SHA1 of this app's signing certificate, which the OPPO service takes as the caller's id.
     */
    static String getAppSignature(Context context) {
        try {
            return signature(context, context.getPackageName(), "SHA1");
        } catch (Throwable e) {
            return "";
        }
    }

    private static String signature(Context context, String pkg, String algorithm) throws Exception {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
        byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}

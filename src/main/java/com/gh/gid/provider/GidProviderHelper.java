/*
 * Reads and writes the two stored values through the provider's content URIs using the
 * ContentResolver. Saves go through insert, which the provider turns into a replacement of its
 * single row, and loads read the value column of the first row. Every method catches its
 * exceptions and prints them only when GidHelper.DEBUG is set. A load that finds no row or fails
 * returns an empty string. getInstance hands out one lazily created instance.
 */
package com.gh.gid.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gh.gid.GidHelper;

public class GidProviderHelper {
    public void saveGidToShare(Context context, String gid) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DBOpenHelper.GID_COLUMN_NAME, gid);
            Uri uri = getShareGidUri();
            // The returned URI is discarded, so the caller never learns that the provider rejected
            // a save.
            contentResolver.insert(uri, contentValues);
        } catch (Exception ex) {
            if (GidHelper.DEBUG) {
                ex.printStackTrace();
            }
        }
    }

    public String loadShareGid(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getShareGidUri();
            Cursor cursor = contentResolver.query(uri, null, null,
                    null, null);
            try {
                // A null cursor means the resolver could not reach the provider or the provider
                // failed. Because the provider keeps a single row, the first row is the only one.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // If null was saved, the column holds NULL and that null is returned as is,
                    // not mapped to an empty string.
                    return cursor.getString(cursor.getColumnIndex(DBOpenHelper.GID_COLUMN_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            if (GidHelper.DEBUG) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    public String loadShareOaid(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = getShareOaidUri();
            Cursor cursor = contentResolver.query(uri, null, null,
                    null, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // This is the same single-row read as loadShareGid, against the value column
                    // of the oaid table.
                    return cursor.getString(cursor.getColumnIndex(DBOpenHelper.OAID_COLUMN_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            if (GidHelper.DEBUG) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    public void saveOaidToShare(Context context, String oaid) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DBOpenHelper.OAID_COLUMN_NAME, oaid);
            Uri uri = getShareOaidUri();
            contentResolver.insert(uri, contentValues);
        } catch (Exception ex) {
            if (GidHelper.DEBUG) {
                ex.printStackTrace();
            }
        }
    }

    private Uri getShareGidUri() {
        return Uri.parse("content://" + GidProvider.ZQ_AUTHORITY + "/" + GidProvider.GID_PATCH_NAME);
    }

    private Uri getShareOaidUri() {
        return Uri.parse("content://" + GidProvider.ZQ_AUTHORITY + "/" + GidProvider.OAID_PATCH_NAME);
    }

    public static GidProviderHelper getInstance() {
        return GidProviderHolder.INSTANCE;
    }

    /**
     * The class loader sets up INSTANCE once, on the first getInstance call, so every caller
     * shares one instance created lazily.
     */
    private static class GidProviderHolder {
        private static final GidProviderHelper INSTANCE = new GidProviderHelper();
    }
}

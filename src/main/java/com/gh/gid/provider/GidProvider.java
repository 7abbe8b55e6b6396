/*
 * Serves the two tables through a content provider under one authority, with a static UriMatcher
 * mapping the paths gid and oaid to table names. onCreate only builds the open helper, and the
 * database itself opens on the first query or insert. query returns every row and column of the
 * matched table. insert keeps one row per table by forcing _id to 1 and replacing on conflict. An
 * unmatched URI or any failure comes back as null, getType returns null, and delete and update
 * report zero rows.
 */
package com.gh.gid.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.gh.gid.GidHelper;
import com.gh.gid.LogUtils;

public class GidProvider extends ContentProvider {

    private static final int GID_URI_MATCH_CODE = 1;
    private static final int OAID_URI_MATCH_CODE = 2;

    public static final String ZQ_AUTHORITY = "com.beieryouxi.zqyxh.gid.provider";

    public static final String GID_PATCH_NAME = "gid";
    public static final String OAID_PATCH_NAME = "oaid";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DBOpenHelper mOpenHelper;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "gid.db";

    static {
        uriMatcher.addURI(ZQ_AUTHORITY, GID_PATCH_NAME, GID_URI_MATCH_CODE);
        uriMatcher.addURI(ZQ_AUTHORITY, OAID_PATCH_NAME, OAID_URI_MATCH_CODE);
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file, so onCreate stays cheap and the tables are
        // first made on the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DBOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        try {
            // Opening sits inside the try, so a failure to open or create the database gives the
            // caller null rather than an exception.
            db = mOpenHelper.getReadableDatabase();
            switch (uriMatcher.match(uri)) {
                case GID_URI_MATCH_CODE:
                    // Every argument after the table is null, so the caller's projection,
                    // selection and sortOrder are ignored and the whole table comes back.
                    return db.query(DBOpenHelper.GID_TABLE_NAME, null, null, null,
                            null, null, null);
                case OAID_URI_MATCH_CODE:
                    return db.query(DBOpenHelper.OAID_TABLE_NAME, null, null, null,
                            null, null, null);
                default:
                    LogUtils.logInRelease("gid provider query not match");
                    break;
            }
        } catch (Throwable e) {
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            Context context = getContext();
            // The context is needed below to notify observers, so a null context ends the insert
            // before anything is written.
            if (context == null) {
                return null;
            }
            String table = null;
            switch (uriMatcher.match(uri)) {
                case GID_URI_MATCH_CODE:
                    table = DBOpenHelper.GID_TABLE_NAME;
                    break;
                case OAID_URI_MATCH_CODE:
                    table = DBOpenHelper.OAID_TABLE_NAME;
                    break;
                default:
                    LogUtils.logInRelease("gid provider insert not match");
                    break;
            }
            if (table != null) {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Fixing the key at 1 with CONFLICT_REPLACE makes each insert overwrite the one
                // stored row, e.g. inserting name=A then name=B leaves a single row with _id=1 and
                // name=B.
                values.put(DBOpenHelper.COLUMN_ID, 1);
                long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns -1 on error, and because the key is forced, a
                // success gives 1. Observers are therefore notified, with a URI ending in /1, only
                // when a row was actually written.
                if (rowId > 0) {
                    Uri ret = ContentUris.withAppendedId(uri, rowId);
                    context.getContentResolver().notifyChange(ret, null);

                    LogUtils.log("GidProvider insert " + table + " success:" + uri.getAuthority() + ", " + table + "=>" + values);
                    return ret;
                }
            }
        } catch (Throwable e) {
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Sets up the SQLite file behind the ID provider with two tables, each holding an autoincrement
 * _id key and one value column. Both tables are created only when the database file is first made,
 * and onUpgrade leaves existing tables as they are.
 */
package com.gh.gid.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * The value column has no declared type, so SQLite keeps whatever type each insert supplies.
     */
    final String CREATE_GID_SQL = "CREATE TABLE "+GID_TABLE_NAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, name)";
    final String CREATE_OAID_SQL = "CREATE TABLE "+OAID_TABLE_NAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, oaid_name)";

    public static final String GID_TABLE_NAME = "gid";
    public static final String GID_COLUMN_NAME = "name";
    public static final String OAID_TABLE_NAME = "oaid";
    public static final String OAID_COLUMN_NAME = "oaid_name";
    public static final String COLUMN_ID = "_id";

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_GID_SQL);
        db.execSQL(CREATE_OAID_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

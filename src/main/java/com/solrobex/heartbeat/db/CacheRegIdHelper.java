/*
 * Stores a registration id string in the reg_id table, using one database handle that the
 * constructor opens and that is reused until closeDB.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheRegIdHelper {
    private static final String TB_NAME = "reg_id";
    private static CacheRegIdHelper INSTANCE = null;
    private SqliteHelper mHelper = null;
    private SQLiteDatabase db = null;

    public CacheRegIdHelper(Context context) {
        mHelper = new SqliteHelper(context);
        db = mHelper.getWritableDatabase();
    }

    public static CacheRegIdHelper getInstance(Context context) {
        return INSTANCE == null ? INSTANCE = new CacheRegIdHelper(context.getApplicationContext()) : INSTANCE;
    }

    /**
     * Appends a row without checking for an existing one, so callers that want a single id call
     * deleteTable or check isHave first.
     */
    public void insertTable(String reg_id) {
        ContentValues values = new ContentValues();
        values.put("reg_id", reg_id);

        db.insert(TB_NAME, null, values);
    }

    /**
     * Returns column 0 of the first row, or null when the table is empty; with several rows, only
     * the first one the query returns is read.
     */
    public String selectTable() {
        String regId = null;
        String sql = "SELECT * FROM reg_id";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            regId = cursor.getString(0);
        }

        cursor.close();
        return regId;
    }

    public boolean isHave() {
        Boolean flag = false;
        Cursor cursor = db.query(TB_NAME, null, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            flag = true;
        } else {
            flag = false;
        }

        cursor.close();
        return flag;
    }

    public void deleteTable() {
        db.delete(TB_NAME, null, null);
    }

    public void closeDB() {
        db.close();
    }
}

/*
 * Reads and sets a first-run flag for the recommendation guide, kept in the isFirst column of
 * rec_guide, through one database handle opened when the singleton is built.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheRecGuideHelper {
    private static final String TB_NAME = "rec_guide";
    private static CacheRecGuideHelper INSTANCE = null;
    private SqliteHelper mHelper = null;
    private SQLiteDatabase db = null;

    public CacheRecGuideHelper(Context context) {
        mHelper = new SqliteHelper(context);
        db = mHelper.getWritableDatabase();
    }

    public static CacheRecGuideHelper getInstance(Context context) {
        return INSTANCE == null ? INSTANCE = new CacheRecGuideHelper(context.getApplicationContext()) : INSTANCE;
    }

    /**
     * Sets isFirst to "1" on every row. With no row present nothing is written, since this class
     * never inserts one.
     */
    public void updateStatus() {
        ContentValues cv = new ContentValues();
        cv.put("isFirst", "1");
        db.update(TB_NAME, cv, null, null);
    }

    /**
     * Returns the isFirst value of the first row, or an empty string when the table is empty.
     */
    public String selectIsFirstStatus() {
        String status = "";
        String sql = "SELECT isFirst FROM rec_guide";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getString(0);
        }

        cursor.close();
        return status;
    }

    public void closeDB() {
        db.close();
    }
}

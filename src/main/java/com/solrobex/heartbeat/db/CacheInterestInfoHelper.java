/*
 * Keeps a local list of interest entries (id, name, url) in interest_info. getInstance creates one
 * instance on the application context. Its constructor opens a writable database and keeps it in
 * db; every method runs on that one handle, and closeDB closes it for this instance.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.solrobex.heartbeat.bean.InterestHotInfo;

import java.util.ArrayList;

public class CacheInterestInfoHelper {
    private static final String TB_NAME = "interest_info";
    private static CacheInterestInfoHelper INSTANCE = null;
    private SqliteHelper mHelper = null;
    private SQLiteDatabase db = null;

    /**
     * The constructor is public, so code that calls it directly gets a separate helper and its own
     * database handle rather than the singleton.
     */
    public CacheInterestInfoHelper(Context context) {
        mHelper = new SqliteHelper(context);
        db = mHelper.getWritableDatabase();
    }

    public static CacheInterestInfoHelper getInstance(Context context) {
        return INSTANCE == null ? INSTANCE = new CacheInterestInfoHelper(context.getApplicationContext()) : INSTANCE;
    }

    /**
     * Adds the entry only if no row has its interest id yet; a repeated call leaves the stored
     * name and url unchanged.
     */
    public void insertTable(InterestHotInfo info) {
        String condition = "id" + "=?";
        String[] conditionArgs = new String[]{String.valueOf(info.getInterest_id())};
        Cursor cursor = db.query(TB_NAME, null, condition, conditionArgs, null, null, null);
        ContentValues values = new ContentValues();

        if (cursor.getCount() == 0) {
            values.put("id", info.getInterest_id());
            values.put("name", info.getName());
            values.put("url", info.getUrl());
            db.insert(TB_NAME, "_id", values);
        }

        cursor.close();
    }

    public void deleteHotById(String id) {
        String condition = "id" + "=?";
        db.delete(TB_NAME, condition, new String[]{id});
    }

    public boolean isHave(String id) {
        String condition = "id" + "=?";
        Boolean flag = false;
        Cursor cursor = db.query(TB_NAME, null, condition, new String[]{id}, null, null, null);

        if (cursor.getCount() > 0) {
            flag = true;
        } else {
            flag = false;
        }

        cursor.close();
        return flag;
    }

    /**
     * Walks the cursor from moveToFirst for getCount rows, so an empty table gives an empty list.
     * The list is typed Parcelable and holds InterestHotInfo objects.
     */
    public ArrayList<Parcelable> selectTable() {
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        String sql = "SELECT * FROM interest_info";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                InterestHotInfo hot = new InterestHotInfo();
                hot.setInterest_id(cursor.getString(cursor.getColumnIndex("id")));
                hot.setName(cursor.getString(cursor.getColumnIndex("name")));
                hot.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                list.add(hot);

                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Removes every row; unlike deleteHotById it takes no filter.
     */
    public void deleteTable() {
        db.delete(TB_NAME, null, null);
    }

    public void closeDB() {
        db.close();
    }
}

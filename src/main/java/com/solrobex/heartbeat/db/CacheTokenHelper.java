/*
 * Caches the login token, account, user id and a status string in token_info on one database
 * handle opened when the singleton is built. insertTable appends a row, selectTable and
 * selectStatus read only the first row, and updateStatus rewrites status on every row.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrobex.heartbeat.bean.TokenInfo;

public class CacheTokenHelper {
    private static final String TB_NAME = "token_info";
    private static CacheTokenHelper INSTANCE = null;
    private SqliteHelper mHelper = null;
    private SQLiteDatabase db = null;

    public CacheTokenHelper(Context context) {
        mHelper = new SqliteHelper(context);
        db = mHelper.getWritableDatabase();
    }

    public static CacheTokenHelper getInstance(Context context) {
        return INSTANCE == null ? INSTANCE = new CacheTokenHelper(context.getApplicationContext()) : INSTANCE;
    }

    public void insertTable(TokenInfo info, String status) {
        ContentValues values = new ContentValues();
        values.put("token", info.getToken());
        values.put("account", info.getAccount());
        values.put("userId", info.getUserId());
        values.put("status", status);

        // No duplicate check, so repeated inserts add rows unless deleteTable runs first.
        db.insert(TB_NAME, "_id", values);
    }

    public void updateStatus(String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update(TB_NAME, cv, null, null);
    }

    public TokenInfo selectTable() {
        TokenInfo info;
        String sql = "SELECT * FROM token_info";
        Cursor cursor = db.rawQuery(sql, null);
        info = new TokenInfo();

        // Fields are read by position in SELECT *, so indexes 1, 2 and 4 depend on the table's
        // column order. An empty table yields a TokenInfo with nothing set rather than null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            info.setToken(cursor.getString(1));
            info.setAccount(cursor.getString(2));
            info.setUserId(cursor.getString(4));
        }

        cursor.close();
        return info;
    }

    /**
     * Returns the first row's status, or an empty string when the table is empty.
     */
    public String selectStatus() {
        String status = "";
        String sql = "SELECT status FROM token_info";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            status = cursor.getString(0);
        }

        cursor.close();
        return status;
    }

    public void deleteTable() {
        db.delete(TB_NAME, null, null);
    }

    public void closeDB() {
        db.close();
    }
}

/*
 * Stores one summary row per chat partner (name, avatar, gender, last message, time) in a table
 * whose name ends with the logged-in user's id, so each account on the device gets its own list.
 * The constructor builds that name from AppApplication.info and creates the table if needed.
 * insertTable either adds a row or, when isHave finds the partner, hands off to update. Most
 * methods open a writable database, run one statement and close it in finally, swallowing any
 * exception.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageUserInfo;

import java.util.ArrayList;

public class CacheLastChatMessageHelper {
    /**
     * Static and set by each constructor call; the cached singleton keeps the table name of the
     * user who was current when it was built.
     */
    private static String TB_NAME = null;
    private static CacheLastChatMessageHelper INSTANCE = null;
    private static final String TAG = CacheLastChatMessageHelper.class
            .getSimpleName();

    private SqliteHelper mHelper = null;
    private SQLiteDatabase db = null;

    public CacheLastChatMessageHelper(Context context) {
        // When AppApplication.info is null, neither the helper nor the table is set up, and
        // getInstance still caches this instance.
        if (AppApplication.info != null) {
            TB_NAME = "last_chat_message_" + AppApplication.info.getUserId();
            if (mHelper == null) {
                mHelper = new SqliteHelper(context);
            }
            createTable();
        }

    }

    public void createTable() {
        db = mHelper.getWritableDatabase();
        // IF NOT EXISTS makes repeated construction harmless. user_id has no unique constraint, so
        // keeping one row per partner relies on insertTable checking isHave first.
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME +
                "(_id integer primary key," +
                "user_id varchar(20)," +
                "name varchar(30)," +
                "avatar_url varchar(50)," +
                "gender varchar(5)," +
                "last_message varchar(300)," +
                "time varchar(40))";
        db.execSQL(sql);
    }

    /**
     * Clears all rows through the field handle, which this method leaves open.
     */
    public void deleteTable() {
        db = mHelper.getWritableDatabase();
        db.delete(TB_NAME, null, null);
    }

    public static CacheLastChatMessageHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CacheLastChatMessageHelper(context);
        }
        return INSTANCE;
    }

    /**
     * isHave opens and closes its own database before this method opens another, so the check and
     * the write are separate steps. For an existing partner only last_message and time change;
     * name, avatar and gender keep their stored values.
     */
    public void insertTable(MessageUserInfo info, String last_message,
                            String time) {
        SQLiteDatabase db = null;
        try {
            if (!isHave(info.getUser_id())) {
                db = mHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", info.getName());
                values.put("user_id", info.getUser_id());
                values.put("avatar_url", info.getAvatar_url());
                values.put("gender", info.getGender());
                values.put("last_message", last_message);
                values.put("time", time);
                db.insert(TB_NAME, "_id", values);
            } else {
                update(info.getUser_id(), last_message, time);
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void update(String user_id, String last_message, String time) {
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            String sql = "user_id" + "=?";
            ContentValues values = new ContentValues();
            values.put("last_message", last_message);
            values.put("time", time);
            db.update(TB_NAME, values, sql, new String[]{user_id});
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void delete(String user_id) {
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            String sql = "user_id" + "=?";
            db.delete(TB_NAME, sql, new String[]{user_id});
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Changes only time and leaves last_message as it was.
     */
    public void update(String user_id, String time) {
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            String sql = "user_id" + "=?";
            ContentValues values = new ContentValues();
            values.put("time", time);
            db.update(TB_NAME, values, sql, new String[]{user_id});
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Sorting is by time as text, since the column is varchar, so the order holds only when time
     * strings compare like the moments they stand for, such as fixed-width timestamps. gender is
     * stored but not copied into the results. On an exception, the rows read so far are returned.
     */
    public ArrayList<MessageUserInfo> selectTable() {
        ArrayList<MessageUserInfo> list = new ArrayList<MessageUserInfo>();
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            String sql = "SELECT * FROM " + TB_NAME + " ORDER BY time DESC";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    MessageUserInfo info = new MessageUserInfo();
                    info.setUser_id(cursor.getString(cursor
                            .getColumnIndex("user_id")));
                    info.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    info.setAvatar_url(cursor.getString(cursor
                            .getColumnIndex("avatar_url")));
                    info.setLast_message(cursor.getString(cursor
                            .getColumnIndex("last_message")));
                    info.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    list.add(info);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Returns false both when no row has this user_id and when the query throws, so a failure here
     * makes insertTable add a new row.
     */
    public boolean isHave(String user_id) {
        SQLiteDatabase db = null;
        Boolean flag = false;
        try {
            db = mHelper.getWritableDatabase();
            String condition = "user_id" + "=?";
            Cursor cursor = db.query(TB_NAME, null, condition, new String[]{user_id}, null,
                    null, null);

            if (cursor.getCount() > 0) {
                flag = true;
            } else {
                flag = false;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }
}

/*
 * Caches friend records in the local friend_info table, keyed by the pair of id (the owning user)
 * and user_id (the friend). A lazily created singleton holds one SqliteHelper. Each public method
 * fetches a writable database from it, runs one query, insert, update or delete, and closes that
 * database in finally. Reads go through cursorToFriend, which copies the same thirteen columns
 * into a FriendNewInfo. Every exception is swallowed: list queries then return null instead of a
 * list, while writes fail without notice.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solrobex.heartbeat.bean.FriendNewInfo;
import com.solrobex.heartbeat.utils.MobileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存本地好友信息
 */
public class CacheFriendInfoHelper {
    /**
     * Used by the insert, update, delete and vague queries; queryFriend, addFriend's lookup and
     * queryPageFriend spell friend_info inline, so renaming the table means changing both places.
     */
    private static final String TB_NAME = "friend_info";
    private static CacheFriendInfoHelper mInstance = null;

    private SqliteHelper mSqliteHelper = null;
    /**
     * Opened once in the constructor, but the methods below fetch their own handle from
     * mSqliteHelper instead of using this field.
     */
    private SQLiteDatabase mDb = null;

    private CacheFriendInfoHelper(Context context) {
        mSqliteHelper = new SqliteHelper(context);
        mDb = mSqliteHelper.getWritableDatabase();
    }

    /**
     * Builds the instance on the first call with whatever context is passed; later calls ignore
     * their context and return the same object.
     */
    public static CacheFriendInfoHelper getInstance(Context context) {
        if (mInstance == null){
            mInstance = new CacheFriendInfoHelper(context);
        }
        return mInstance;
    }

    /**
     * Inserts only when the owner (id) has no row with this user_id yet; an existing row stays, so
     * changed fields have to go through updateFriend. Any exception is caught and dropped, so a
     * failed insert is silent.
     */
    public void addFriend(FriendNewInfo info) {
        SQLiteDatabase db = null;

        try {
            db = mSqliteHelper.getWritableDatabase();
            String condition = "id = ? AND user_id = ?";
            // String.valueOf turns each key into bind-argument text; a null key becomes the text
            // "null".
            String[] conditionArgs = new String[]{String.valueOf(info.getId()), String.valueOf(info.getUser_id())};
            Cursor cursor = db.query("friend_info", null, condition, conditionArgs, null, null, null);
            ContentValues values = new ContentValues();

            if (cursor.getCount() == 0) {
                values.put("user_id", info.getUser_id());
                values.put("id", info.getId());
                values.put("avatar_url", info.getAvatar_url());
                values.put("location", info.getLocation());
                values.put("age", info.getAge());
                values.put("name", info.getName());
                values.put("lastlogin", info.getLastlogin());
                values.put("gender",info.getGender());
                values.put("longitude",info.getLongitude());
                values.put("latitude",info.getLatitude());
                values.put("match_time",info.getMatch_time());
                values.put("account",info.getAccount());
                values.put("mobile",info.getMobile());
                db.insert(TB_NAME, "_id", values);
            }

            cursor.close();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Lists every friend owned by current_user_id in table order, with no sort. Returns an empty
     * list when there are none, and null only when the query throws.
     */
    public List<FriendNewInfo> queryFriend(String current_user_id){
        SQLiteDatabase   db = null;
        List<FriendNewInfo> datas = null;
        try {
            db = mSqliteHelper.getWritableDatabase();
            datas = new ArrayList<FriendNewInfo>();
            String condition = "id" + " = ?";
            String[] conditionArgs = new String[]{current_user_id};
            Cursor cursor = db.query("friend_info", null, condition, conditionArgs, null, null, null);
            while (cursor.moveToNext()){
                FriendNewInfo data = new FriendNewInfo();
                cursorToFriend(data, cursor);
                datas.add(data);
            }

            cursor.close();
        } catch (Exception e) {
            datas = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return datas;
    }

    /**
     * Overwrites the eleven descriptive columns of the row where id equals user_id (the owner) and
     * user_id equals friend_id; the key fields inside info are not used. A null getter value
     * writes NULL into its column, and when no row matches the table is left unchanged.
     */
    public void updateFriend(FriendNewInfo info,String user_id,String friend_id){
        SQLiteDatabase db = null;
        try{
            db = mSqliteHelper.getWritableDatabase();
            String condition = "id = ? AND user_id = ?";
            String[] conditionArgs = new String[]{user_id, friend_id};
            String avatar_url = info.getAvatar_url();
            String location =info.getLocation();
            String age = info.getAge();
            String name = info.getName();
            String lastlogin = info.getLastlogin();
            String gender = info.getGender();
            String longitude = info.getLongitude();
            String latitude = info.getLatitude();
            String match_time = info.getMatch_time();
            String account = info.getAccount();
            String mobile = info.getMobile();
            ContentValues values = new ContentValues();
            values.put("avatar_url", avatar_url);
            values.put("location", location);
            values.put("age",age);
            values.put("name",name);
            values.put("lastlogin",lastlogin);
            values.put("gender",gender);
            values.put("longitude",longitude);
            values.put("latitude",latitude);
            values.put("match_time",match_time);
            values.put("account",account);
            values.put("mobile",mobile);
            db.update(TB_NAME, values, condition, conditionArgs);
        }catch (Exception e){

        }finally {
            if (db != null){
                db.close();
            }
        }
    }
    /**
     * Reads columns by name, so the cursor must carry every friend_info column. If one is absent,
     * getColumnIndex returns -1 and getString throws, which the calling query turns into a null
     * result.
     */
    private void cursorToFriend(FriendNewInfo data, Cursor cursor){
        data.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
        data.setId(cursor.getString(cursor.getColumnIndex("id")));
        data.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        data.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        data.setAge(cursor.getString(cursor.getColumnIndex("age")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setLastlogin(cursor.getString(cursor.getColumnIndex("lastlogin")));
        data.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        data.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
        data.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        data.setMatch_time(cursor.getString(cursor.getColumnIndex("match_time")));
        data.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        data.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
    }

    /**
     * With a null or empty name this returns the same rows as queryFriend. Otherwise it adds a
     * contains match: name "an" binds "%an%" and finds "Dan" and "Anna", since SQLite LIKE ignores
     * ASCII case by default. A % or _ inside name acts as a wildcard.
     */
    public List<FriendNewInfo> queryVagueFriend(String current_user_id, String name){
        SQLiteDatabase   db = null;
        List<FriendNewInfo> datas = null;
        try {
            db = mSqliteHelper.getWritableDatabase();
            datas = new ArrayList<FriendNewInfo>();
            String sql = "select * from " + TB_NAME + " where id = ?";
            String[] args = new String[]{String.valueOf(current_user_id)};
            if (!TextUtils.isEmpty(name)){
                sql+= " and  name like ?";
                args = new String[]{String.valueOf(current_user_id), "%" + name + "%"};
            }
            Cursor cursor = db.rawQuery(sql,args);
            while (cursor.moveToNext()){
                FriendNewInfo data = new FriendNewInfo();
                cursorToFriend(data, cursor);
                datas.add(data);
            }
            cursor.close();
        } catch (Exception e) {
            datas = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return datas;
    }

    /**
     * pageNow is used as the row offset of LIMIT, not as a page index: pageNow 20 with pageSize 10
     * skips 20 rows and returns up to 10, so the caller passes page times size. The inner query
     * picks the page by newest match_time, and the outer query keeps that order.
     */
    public List<FriendNewInfo> queryPageFriend(String current_user_id, String name,int pageNow,int pageSize){
        SQLiteDatabase   db = null;
        List<FriendNewInfo> datas = null;
        try {
            db = mSqliteHelper.getWritableDatabase();
            datas = new ArrayList<FriendNewInfo>();
            String sql ="";
            // name is concatenated as is, so a null name searches for the text "null", and an
            // empty one becomes %% and matches every non-null name.
            String like = "%" + name + "%";
            String[] args;
            // A numeric search also matches account or mobile, and that half of the UNION keeps the
            // id filter. UNION drops duplicate rows, and LIMIT applies to the combined result.
            if(MobileUtil.isNumeric(name)){
                sql = "SELECT * FROM (SELECT * FROM friend_info WHERE " +
                        "id = ? AND  name LIKE ? UNION SELECT * FROM friend_info WHERE id = ? AND (account LIKE ? OR mobile LIKE ?)" +
                        " ORDER BY match_time DESC LIMIT " + pageNow + "," + pageSize +") ORDER BY match_time DESC";
                // Five placeholders in order: owner, name pattern, owner, account pattern, mobile
                // pattern.
                args = new String[]{String.valueOf(current_user_id), like, String.valueOf(current_user_id), like, like};
            }else{
                sql = "SELECT * FROM (SELECT * FROM friend_info WHERE " +
                        "id = ? AND  name LIKE ?" +
                        " ORDER BY match_time DESC LIMIT " + pageNow + "," + pageSize +") ORDER BY match_time DESC";
                args = new String[]{String.valueOf(current_user_id), like};
            }
            Cursor cursor = db.rawQuery(sql,args);
            while (cursor.moveToNext()){
                FriendNewInfo data = new FriendNewInfo();
                cursorToFriend(data, cursor);
                datas.add(data);
            }
            cursor.close();
        } catch (Exception e) {
            datas = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return datas;
    }

    /**
     * Deletes the row where id is user_id (the owner) and user_id is friend_id. Returns true for
     * any row count other than -1, including 0 when nothing matched. Returns false when the
     * database isn't open, when the count is -1 or when the call throws.
     */
    public boolean delFriendById(String user_id,String friend_id) {
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = mSqliteHelper.getWritableDatabase();
            if (db.isOpen()) {
                String selection = "id = ? and " + " user_id = ?";
                String[] selectionArgs = new String[]{user_id, friend_id};
                int result= 0;
                result =db.delete(TB_NAME, selection, selectionArgs);
                if (result == -1) {
                    // Returning here still runs the finally block, so the database is closed on
                    // this path too.
                    return flag;
                }
                flag = true;
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }
}

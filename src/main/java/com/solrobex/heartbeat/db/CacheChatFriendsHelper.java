package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;

import java.util.ArrayList;

/**
 * Caches chat partners' profile fields in one table per logged-in user, so one account never reads
 * another account's cached friends.
 */
public class CacheChatFriendsHelper {
    /**表名*/
    private String TB_NAME = "";
    private static final String TAG = CacheChatFriendsHelper.class.getName();

    private static CacheChatFriendsHelper INSTANCE = null;

    /**实例化数据库建表*/
    private SqliteHelper mHelper;
    private SQLiteDatabase db;

    /**
     * Uses the in-memory token first and falls back to the stored token. Either way a user id must
     * be available, because the table name is built from it: user 42 gives chat_friends_42.
     */
    private CacheChatFriendsHelper(Context context) {
        TokenInfo tokenInfo;
        if(null != AppApplication.info){
            tokenInfo = AppApplication.getInstance().info;
        }else{
            tokenInfo = CacheTokenHelper.getInstance(context).selectTable();
        }
        this.TB_NAME = "chat_friends_"+tokenInfo.getUserId();
        if (mHelper == null) {
            mHelper = new SqliteHelper(context);
        }
        createTable();
    }

    /**
     * The table name is fixed when the single instance is first built. Later calls keep using that
     * table while the same user is logged in; a call for another user builds a new instance.
     */
    public static CacheChatFriendsHelper getInstance(Context context) {
        TokenInfo tokenInfo = null != AppApplication.info ? AppApplication.info : CacheTokenHelper.getInstance(context).selectTable();
        if (INSTANCE == null || !INSTANCE.TB_NAME.equals("chat_friends_" + tokenInfo.getUserId())) {
            INSTANCE = new CacheChatFriendsHelper(context);
        }
        return INSTANCE;
    }

    //创建缓存表
    public void createTable() {
        db = mHelper.getWritableDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME
                + "(_id integer primary key,user_id varchar(50),name varchar(50),avatar_url varchar(20),gender varchar(10))";
        db.execSQL(sql);
    }

    public void insertTable(MessageUserInfo info){
        //检查该用户是否已经存储过，如果有则不再存储
        String selection = "user_id=?";
        Cursor cursor = db.query(TB_NAME, null, selection, new String[]{String.valueOf(info.getUser_id())}, null, null, null);
        ContentValues cv = new ContentValues();
        // Only the first copy of a user is stored. A later call with a new name or avatar leaves
        // the existing row untouched.
        if(cursor.getCount()==0){
            cv.put("user_id", info.getUser_id());
            cv.put("name",info.getName());
            cv.put("avatar_url",info.getAvatar_url());
            cv.put("gender",info.getGender());
            db.insert(TB_NAME, "_id", cv);
        }
        cursor.close();
    }

    /**
     * 根据用户ID删除聊天好友缓存信息
     * @param user_id
     */
    public void deleteFriendById(String user_id){
        String where = "user_id=?";
        db.delete(TB_NAME, where, new String[]{String.valueOf(user_id)});
    }

    //根据用户ID来判断该好友是否已经缓存
    public boolean isHave(String user_id) {
        String selection = "user_id=?";
        Cursor cursor = db.query(TB_NAME, null, selection, new String[]{String.valueOf(user_id)}, null, null, null);
        Boolean isHave = cursor.getCount()>0;
        cursor.close();
        return isHave;
    }


    /**
     * 查询单个聊天好友信息
     * @param user_id
     * @return
     */
    public MessageUserInfo selectTableById(String user_id){
        MessageUserInfo chatFriendsInfo = null;
        String selection = "user_id=?";
        Cursor cursor = db.query(TB_NAME, null, selection, new String[]{String.valueOf(user_id)}, null, null, null);
        // If several rows share the id, the last row wins. With no match the result stays null.
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                chatFriendsInfo = new MessageUserInfo();
                chatFriendsInfo.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                chatFriendsInfo.setName(cursor.getString(cursor
                        .getColumnIndex("name")));
                chatFriendsInfo.setAvatar_url(cursor
                        .getString(cursor.getColumnIndex("avatar_url")));
                chatFriendsInfo.setGender(cursor
                        .getString(cursor.getColumnIndex("gender")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return chatFriendsInfo;
    }

    /**
     * 查询所有聊天好友信息
     * @return
     */
    public ArrayList<Parcelable> selectTable(){
        ArrayList<Parcelable> array = new ArrayList<Parcelable>();

        String sql = "SELECT * FROM " + TB_NAME ;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                MessageUserInfo chatFriendsInfo = new MessageUserInfo();
                chatFriendsInfo.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                chatFriendsInfo.setName(cursor.getString(cursor
                        .getColumnIndex("name")));
                chatFriendsInfo.setAvatar_url(cursor
                        .getString(cursor.getColumnIndex("avatar_url")));
                chatFriendsInfo.setGender(cursor
                        .getString(cursor.getColumnIndex("gender")));

                array.add(chatFriendsInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return array;
    }

    /**
     * Removes every row but keeps the table, so later inserts need no createTable call.
     */
    public void deleteTable(){
        db.delete(TB_NAME, null, null);
    }
    /**
     * Closes the handle opened in createTable. Every other method here uses that same handle and
     * does not reopen it.
     */
    public void closeDB(){
        db.close();
    }
}

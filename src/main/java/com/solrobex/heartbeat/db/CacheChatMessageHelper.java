package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Message store in one table per logged-in user. Unlike the friends cache, each method below opens
 * the database for the call and closes it in finally.
 */
public class CacheChatMessageHelper {
    //数据库
    private SQLiteDatabase db = null;

    //表名
    private static String TB_NAME;

    private static final String TAG = CacheChatMessageHelper.class.getSimpleName();

    /**实例化数据库*/
    private SqliteHelper mHelper = null;

    private static CacheChatMessageHelper INSTANCE = null;

    /** 构造方法*/
    public CacheChatMessageHelper(Context context) {
        // The in-memory token must already be set, because there is no fallback to the stored
        // token. TB_NAME is static, so every run of this public constructor points all instances
        // at the new user's table.
        AppApplication appApplication = (AppApplication) context.getApplicationContext();
        TokenInfo tokenInfo = appApplication.info;
        TB_NAME = "chat_message_"+tokenInfo.getUserId();
        if(null != mHelper) {
        } else {
            mHelper = new SqliteHelper(context);
        }
        createTable();
    }

    //创建表
    public void createTable() {
        db = mHelper.getWritableDatabase();
        // time is a varchar, so ORDER BY time sorts it as text. Times must be written in a format
        // whose text order matches time order, such as fixed-width, zero-padded fields.
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME
                + "(_id integer primary key,msg_type varchar(5),from_user_id varchar(30),to_user_id varchar(30),content varchar(300),is_read bool,is_send_success bool,time varchar(40),message_id varchar(40),body_type varchar(40))";
        db.execSQL(sql);
    }

    //清空表中所有数据
    public void deleteTable(){
        db = mHelper.getWritableDatabase();
        db.delete(TB_NAME, null, null);
    }

    /**
     * Only the first call builds the instance. The table name it sets stays until the constructor
     * runs again.
     */
    public static CacheChatMessageHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CacheChatMessageHelper(context);
        }
        return INSTANCE;
    }

    /**
     * Returns the new row's _id, which is the id that updateIsSendSuccessById and updateIsRead
     * expect. Returns 0 if anything throws.
     */
    public  int insertTable(MessageInfo messageInfo){
        SQLiteDatabase db = null;
        int msgId = 0;
        try {
            db = mHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("msg_type", messageInfo.getType());
            cv.put("from_user_id", messageInfo.getFromUserId());
            cv.put("to_user_id", messageInfo.getToUserId());
            cv.put("content", messageInfo.getContent());
            cv.put("is_read",messageInfo.getIsRead());
            cv.put("is_send_success",messageInfo.getIsSendSuccess());
            cv.put("time", messageInfo.getTime());
            cv.put("message_id",messageInfo.getMessageId());
            cv.put("body_type",messageInfo.getBodyType());
            long insertid = db.insert(TB_NAME, "_id", cv);
            // LAST_INSERT_ROWID belongs to the connection. It has to be read on this same handle
            // right after the insert, before finally closes it.
            Cursor cur = db.rawQuery("select LAST_INSERT_ROWID()", null);
            cur.moveToFirst();
            msgId = cur.getInt(0);
            cur.close();
            UtilLog.e(TAG, "insertId = " + insertid + " id = " + msgId);
        } catch (Exception e) {
            return msgId;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return msgId;
    }

    /**
     * id is the local _id returned by insertTable, not the message_id column.
     */
    public void updateIsSendSuccessById(String id,boolean isSendSuccess,String time){
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            String sqliteId = "_id=?";
            ContentValues values = new ContentValues();
            values.put("is_send_success",isSendSuccess);
            values.put("time",time);
            db.update(TB_NAME,values,sqliteId,new String[]{String.valueOf(id)});
        } catch (Exception e) {
            return;
        } finally {
            if(db != null) {
                db.close();
            }
        }

    }

    public void updateIsRead(String id) {
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            String sqliteId = "_id=?";
            ContentValues values = new ContentValues();
            // is_read is written as "1", and the unread queries compare against '0'. Stored values
            // therefore have to stay 0 or 1 for the counts to hold.
            values.put("is_read","1");
            db.update(TB_NAME,values,sqliteId,new String[]{String.valueOf(id)});
        } catch (Exception e) {
            return;
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    //根据用户ID来判断对应数据库表中是否有聊天记录
    public boolean hasChat(String userId) {
        SQLiteDatabase db = null;
        Boolean hasChat = false;
        try {
            db = mHelper.getWritableDatabase();
            // Matches both directions, so both sent and received messages count as a chat.
            String selection = "from_user_id=? or to_user_id=?";
            Cursor cursor = db.query(TB_NAME, null, selection, new String[]{String.valueOf(userId), String.valueOf(userId)}, null, null, null);
            hasChat = cursor.getCount()>0;
            cursor.close();
        } catch (Exception e) {
            return hasChat;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return hasChat;
    }

    /**
     * 分页查询与某人的聊天内容
     * @param userId
     * @param start
     * @param end
     * @return
     */
    public List<MessageInfo> selectTable(String userId, String start, String end){
        SQLiteDatabase db = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            db = mHelper.getWritableDatabase();
            // The inner query takes the newest rows and the outer query turns them oldest-first
            // for display. In LIMIT start,end, start is an offset and end is a row count. For
            // example, start 20 and end 10 skip the 20 newest rows and return the next 10.
            String sql = "SELECT * FROM ("+"SELECT * FROM " + TB_NAME+" WHERE from_user_id=? or to_user_id=? ORDER BY time DESC limit ?,?) ORDER BY time ASC";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(userId), String.valueOf(start), String.valueOf(end)});
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    messageInfo.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
                    messageInfo.setFromUserId(cursor.getString(cursor
                            .getColumnIndex("from_user_id")));
                    messageInfo.setToUserId(cursor.getString(cursor.getColumnIndex("to_user_id")));
                    messageInfo.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    messageInfo.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));

                    messageInfo.setIsSendSuccess(cursor
                            .getString(cursor.getColumnIndex("is_send_success")));
                    messageInfo.setTime(cursor
                            .getString(cursor.getColumnIndex("time")));
                    messageInfo.setBodyType((cursor.getString(cursor
                            .getColumnIndex("body_type"))));
                    list.add(messageInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure returns the rows read so far, so a caller cannot tell an error from a
            // short page.
            return list;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 查询本地所有消息
     * @return
     */
    public List<MessageInfo> selectAllMessageFromTable(){
        SQLiteDatabase db = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            db = mHelper.getWritableDatabase();
            // Newest first, the reverse of the order the paged query returns.
            String sql = "SELECT * FROM " + TB_NAME+" ORDER BY time DESC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    messageInfo.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
                    messageInfo.setFromUserId(cursor.getString(cursor
                            .getColumnIndex("from_user_id")));
                    messageInfo.setToUserId(cursor.getString(cursor.getColumnIndex("to_user_id")));
                    messageInfo.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    messageInfo.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));

                    messageInfo.setIsSendSuccess(cursor
                            .getString(cursor.getColumnIndex("is_send_success")));
                    messageInfo.setTime(cursor
                            .getString(cursor.getColumnIndex("time")));
                    messageInfo.setBodyType((cursor.getString(cursor
                            .getColumnIndex("body_type"))));
                    list.add(messageInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            return list;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 查询某人发来的未读消息
     * @param userId
     * @return
     */
    public List<MessageInfo> selectTableById(String userId){
        SQLiteDatabase db = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            db = mHelper.getWritableDatabase();
            // Only messages received from userId are included, because messages sent to that user
            // are never treated as unread here.
            String sql = "SELECT * FROM " + TB_NAME+" WHERE from_user_id=? AND is_read='0'"+" ORDER BY time ASC";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    messageInfo.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
                    messageInfo.setFromUserId(cursor.getString(cursor
                            .getColumnIndex("from_user_id")));
                    messageInfo.setToUserId(cursor.getString(cursor.getColumnIndex("to_user_id")));
                    messageInfo.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    messageInfo.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));

                    messageInfo.setIsSendSuccess(cursor
                            .getString(cursor.getColumnIndex("is_send_success")));
                    messageInfo.setTime(cursor
                            .getString(cursor.getColumnIndex("time")));
                    messageInfo.setBodyType((cursor.getString(cursor
                            .getColumnIndex("body_type"))));
                    list.add(messageInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            return list;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 查询某人的未读条数
     * @param userId
     * @return
     */
    public int selectCountById(String userId){
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = mHelper.getWritableDatabase();
            String sql = "SELECT count(_id) FROM " + TB_NAME+" WHERE from_user_id=? AND is_read='0'";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            // count() always yields one row, so with no matches count is 0, not absent.
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            return count;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * 将对应的某人的消息设为已经阅读
     * @param userId
     */
    public void updateIsReadByUserId(String userId) {
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            // Only marks messages received from userId, matching selectTableById(String) and
            // selectCountById.
            String sqliteId = "from_user_id=? AND is_read='0'";
            ContentValues values = new ContentValues();
            values.put("is_read","1");
            db.update(TB_NAME,values,sqliteId,new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            return;
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * 根据userId删除与对应用户的所有聊天
     * @param userId
     */
    public void deleteAllMessageByUserId(String userId){
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            // Deletes both sent and received messages with that user.
            String selection = "from_user_id=? or to_user_id=?";
            db.delete(TB_NAME,selection,new String[]{String.valueOf(userId), String.valueOf(userId)});
        } catch (Exception e) {
            return;
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * 是否有未读消息
     * @return
     */
    public boolean isHaveUnRead(){
        SQLiteDatabase db = null;
        boolean hasUnread = false;
        try {
            db = mHelper.getWritableDatabase();
            String sql = "SELECT count(_id) FROM " + TB_NAME+" WHERE is_read='0'";
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                int result = cursor.getInt(0);
                System.out.println("------count="+result);
                hasUnread = result > 0;
            }
            cursor.close();
        } catch (Exception e) {
            return hasUnread;
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return hasUnread;
    }


    /**
     * 根据消息唯一ID来判断该消息是否已经存储过
     *
     * @param messageId
     * @return
     */
    public boolean isHave(String messageId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mHelper.getWritableDatabase();
            String selection = "message_id=?";
            cursor = db.query(TB_NAME, null, selection, new String[]{String.valueOf(messageId)}, null, null, null);
            // Returning inside try still runs finally, so the cursor and db are closed before the
            // caller gets the result. On any exception the method falls through and returns false.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            UtilLog.e(TAG, " query Exception = " + e.getMessage());
        } finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return false;
    }
}

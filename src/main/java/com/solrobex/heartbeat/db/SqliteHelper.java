/*
 * Opens the heartbeat.db SQLite database at schema version 5 through SQLiteOpenHelper, which calls
 * onCreate for a new database and onUpgrade when the stored version is lower. Creation makes the
 * token, registration id, recommendation guide, interest and friend tables. An upgrade first adds
 * any missing message_id and body_type columns to every table whose name matches chat_message_%,
 * then runs the same creation step again. Its CREATE TABLE IF NOT EXISTS statements leave existing
 * tables and rows in place and add only the tables the old version lacked.
 */
package com.solrobex.heartbeat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrobex.heartbeat.utils.UtilLog;

/**
 *Android系统内置了开源的轻量级关系型数据库——SQLite，它支持标准的SQL语法，保护事务、索引、触发器、视图等。
 */
public class SqliteHelper extends SQLiteOpenHelper{
	private static final String TAG = SqliteHelper.class.getSimpleName();
	private static String DB_NAME = "heartbeat.db"; // 数据库名称
	private static int DB_VERSION = 5; // 数据库版本
	private Context context;

	public SqliteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 升级时为所有chat_message_表补充缺失的message_id和body_type列
	 * 
	 * @param db
	 */
	public void addMissingColumns(SQLiteDatabase db) {
		UtilLog.e(TAG, "数据库升级。。。。。。。");
		Cursor cursor = null;
		try {
			// In SQL LIKE the underscore matches any single character, so each underscore in the
			// pattern matches any character, not only a literal underscore.
			String sql = "select * from sqlite_master where name like 'chat_message_%'";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					String tableName = cursor.getString(cursor.getColumnIndex("name"));
					UtilLog.e(TAG, "tableName = " + tableName);
					String sql2 = "select * from " + tableName;
					// This query is read only for its column names; getColumnIndex returns -1 for
					// a column the table lacks, and that triggers the matching ALTER TABLE.
					Cursor c = db.rawQuery(sql2, null);
					if (c.getColumnIndex("message_id") == -1) {
						String interSql = "alter table " + tableName
						+ " add 'message_id' varchar(40)";
						db.execSQL(interSql);
					}

					if (c.getColumnIndex("body_type") == -1) {
						String interSql = "alter table " + tableName
						+ " add 'body_type' varchar(40) ";
						db.execSQL(interSql);
					}

					if (c != null && !c.isClosed()) {
						c.close();
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// A failure ends the loop, so tables after the failing one keep their old columns, but
			// the upgrade itself still goes on to table creation.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		addMissingColumns(db);
		// Running creation after the column fix adds any table introduced since the old version.
		this.onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	private void createTable(SQLiteDatabase db) {
		/* 创建token_info表 */
		String create_token_info = "CREATE TABLE IF NOT EXISTS token_info" +
		"(_id integer primary key,token char(33),account varchar(20)," +
		"status char(2),userId char(10))";
		db.execSQL(create_token_info);
		/* 创建reg_id表 */
		String create_reg_id = "CREATE TABLE IF NOT EXISTS reg_id(reg_id varchar(15))"; 
		db.execSQL(create_reg_id);

		/* 创建新用户开启推荐提示 */
		String create_rec_guide = "CREATE TABLE IF NOT EXISTS rec_guide(isFirst bool)";
		db.execSQL(create_rec_guide);
		ContentValues values = new ContentValues();
		values.put("isFirst", "0");
		// The row is inserted on every call to createTable, including the call made from
		// onUpgrade.
		db.insert("rec_guide", null, values);
		
		/* 创建兴趣表 */
		String create_interest_info = "CREATE TABLE IF NOT EXISTS interest_info" +
		"(_id integer primary key,id varchar(50),name varchar(50),url varchar(20))";
		db.execSQL(create_interest_info);
		
		/* 创建好友表 */
		String create_friend_info = "CREATE TABLE IF NOT EXISTS friend_info" +
		"(_id interger primary key,id varchar(50), user_id varchar(50), avatar_url varchar(20)," +
		"location varchar(20),age varchar(2), name varchar(50),lastlogin varchar(10),gender varchar(10)," +
		"longitude varchar(20),latitude varchar(20),match_time varchar(20),account varchar(20),mobile varchar(20))";
		db.execSQL(create_friend_info);
	}
}

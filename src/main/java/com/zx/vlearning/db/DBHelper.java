/*
 * Sets the app's SQLite database name and version on BaseDBHelper and adds a local message details
 * table after the base tables are created.
 */
package com.zx.vlearning.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyberway.frame.DBUtils.BaseDBHelper;

public class DBHelper extends BaseDBHelper {

	public static final String LOCAL_MSG_DETAILS_TABLE = "local_msg_details_table";
	/**
	 * A string key is the primary key; the other columns hold a message's id, content, date, media
	 * path and type, its target, and sender details.
	 */
	private final String CREATE_LOCAL_MSG_DETAILS_TABLE = "create table if not exists "
			+ LOCAL_MSG_DETAILS_TABLE
			+ "(key String primary key, id varchar(20), content text, createdDate varchar(20), mediaFile varchar(100),"
			+ "msgType varchar(1), targetId char(20), targetName varchar(100), targetType varchar(1),"
			+ "userPhoto varchar(100), userName varchar(100), userId varchar(20))";

	static {
		// The static block sets base-class static fields before any instance exists; raising
		// DATABASE_VERSION is what makes onUpgrade run.
		DATABASE_NAME = "Zxvlearning.db";
		DATABASE_VERSION = 1;
	}

	public DBHelper(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		db.execSQL(CREATE_LOCAL_MSG_DETAILS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the base upgrade runs; the local message table is left unchanged.
		super.onUpgrade(db, oldVersion, newVersion);

	}
}

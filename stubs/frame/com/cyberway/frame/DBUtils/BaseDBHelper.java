// Replaces the missing com.cyberway.frame library: the app database helper base, holding the downloads table.
package com.cyberway.frame.DBUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDBHelper extends SQLiteOpenHelper {

	/** Set by the subclass (in a static block) before it is constructed. */
	public static String DATABASE_NAME = "frame.db";
	public static int DATABASE_VERSION = 1;

	public static final String DOWNLOAD_TABLE = "frame_download";

	public BaseDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + DOWNLOAD_TABLE
				+ "(url text primary key, name text, fileKey text, suffix text, totalSize integer, currSize integer,"
				+ " downLoad integer, createTime integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}

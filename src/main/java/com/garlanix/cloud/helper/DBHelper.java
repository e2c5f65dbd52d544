/*
 * Creates and opens the local "hmcloud" SQLite database, which holds one table of file records
 * (name, type, size, unique url, duration, date and sync status). Android's open-helper calls
 * onCreate the first time the database is used and onUpgrade when DATABASE_VERSION rises.
 */
package com.garlanix.cloud.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "hmcloud";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "data_table";
	
	/**
	 * The UNIQUE constraint on url makes inserting a second row with the same URL fail.
	 */
	public static final String CREATE_TABLE = "create table " 
		+ TABLE_NAME 
		+ " (_id integer primary key autoincrement, name varchar(128), type integer,  size varchar(16), url varchar(512) UNIQUE, duration varchar(32), date varchar(10), sync_status integer, sync_time varchar(18))";

	/**
	 * The name argument is not used; the database file is always named DATABASE_NAME.
	 */
	public DBHelper(Context context, String name) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
	}
}

/*
 * SQLite helper that creates download.db with the single loadinfo table at schema version 1.
 */
package com.selvolix.VJcms.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 该数据库是视频下载库
 *
 */
public class DownLoadDataBase extends SQLiteOpenHelper {

	public DownLoadDataBase(Context context) {
		super(context, "download.db", null, 1);
	}
	/**
	 * Empty, so raising the version number leaves an existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table loadinfo(id integer primary key autoincrement,"
						+ "videoID varchar(10),"
						+ "videoName varchar(20),"
						+ "videoIMG varchar(40),"
						+ "videoStatus varchar(10), "
						+ "videoUrl varchar(40),"
						+ "saveName varchar(40),"
						+ "videoSize varchar(40))");


	}

}

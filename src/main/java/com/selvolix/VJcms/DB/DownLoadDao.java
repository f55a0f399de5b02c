/*
 * Reads and writes rows of the loadinfo table in the download database. A download is added by
 * insert, changed in place by videoID through the update methods, removed by name, and read back
 * as DownLoad objects. Each method gets the database from the shared helper on every call rather
 * than keeping one open.
 */
package com.selvolix.VJcms.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao {
	private DownLoadDataBase dbOpenHelper;
	private final String TAG = "haha";

	public DownLoadDao(Context context) {
		dbOpenHelper = new DownLoadDataBase(context);
	}

	// 添加一个对象
	public void insert(DownLoad info) {
		// saveName is not written here, so it stays null until updateSaveName runs for the same
		// videoID.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into loadinfo(videoID,videoName,videoIMG,videoStatus,videoUrl,videoSize)values (?,?,?,?,?,?)",
				new Object[] { info.getVideoID(), info.getVideoName(),
						info.getVideoIMG(), info.getVideoStatus(),
						info.getVideoUrl(), info.getVideoSize() });
	}

	// 更新下载状态
	public void update(DownLoad info) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The table puts no unique constraint on videoID, so every row sharing this ID gets the
		// new status; the same holds for the other updates by videoID.
		db.execSQL("update loadinfo set videoStatus=? where videoID=?",
				new Object[] { info.getVideoStatus(), info.getVideoID() });
	}

	// 添加保存文件地址
	public void updateSaveName(DownLoad info) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("update loadinfo set saveName=? where videoID=?",
				new Object[] { info.getSaveName(), info.getVideoID() });
	}

	// 更新文件大小
	public void updateFileSize(DownLoad info) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("update loadinfo set videoSize=? where videoID=?",
				new Object[] { info.getVideoSize(), info.getVideoID() });
	}

	// 删除
	public void delete(String videoName) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Matches by name rather than by ID, so all rows with this exact videoName are removed.
		db.execSQL(
				"delete from loadinfo where videoName=?",
				new Object[] { videoName });
	}

	// 删除
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from loadinfo");
	}

	// 查找所有对象
	public List<DownLoad> findAll() {
		List<DownLoad> list = new ArrayList<DownLoad>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Ordering by the autoincrement id descending returns the most recently inserted downloads
		// first.
		Cursor cursor = db.rawQuery("select * from loadinfo order by id desc",
				null);
		while (cursor.moveToNext()) {
			DownLoad vd = new DownLoad();
			vd.setVideoID(cursor.getString(cursor.getColumnIndex("videoID")));
			vd.setVideoName(cursor.getString(cursor.getColumnIndex("videoName")));
			vd.setVideoIMG(cursor.getString(cursor.getColumnIndex("videoIMG")));
			vd.setVideoStatus(cursor.getString(cursor
					.getColumnIndex("videoStatus")));
			vd.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
			vd.setSaveName(cursor.getString(cursor.getColumnIndex("saveName")));
			vd.setVideoSize(cursor.getString(cursor.getColumnIndex("videoSize")));
			list.add(vd);
		}
		cursor.close();
		return list;
	}

	// 查找视频名称
	public boolean find(String videoName) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select videoName from loadinfo where videoName=?",
				new String[] { videoName });
		// Only existence matters: any one matching row gives true, and the cursor is closed on
		// both paths.
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

}

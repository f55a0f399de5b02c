/*
 * Data access over the fileInfo table: inserts VideoInfo rows, updates their status, deletes by
 * fileId or all at once, and reads rows back as VideoInfo lists. Each call gets its database from
 * the FileInfoDataBase helper and passes values as bind arguments rather than building them into
 * the SQL.
 */
package com.selsatix.VJcms.UpLoad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FileInfoDao {

	private FileInfoDataBase dbOpenHelper;
	private final String TAG = "haha";

	public FileInfoDao(Context context) {
		dbOpenHelper = new FileInfoDataBase(context);
	}

	/*
	 * “保存”数据库数据项
	 */
	public void save(VideoData.VideoInfo videoInfo) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// No existence check is made first, so saving the same fileId twice gives two rows. SQLite
		// fills in the autoincrement id.
		db.execSQL(
				"insert into fileInfo(fileId,fileTitle,filePath,fileSize,fileStatus) values (?,?,?,?,?)",
				new Object[] { videoInfo.getId(), videoInfo.getTitle(),
						videoInfo.getFilePath(), videoInfo.getSize(),
						videoInfo.getStatus() });
	}

	/*
	 * “更新”数据项目
	 */
	public void update(VideoData.VideoInfo videoInfo) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Only fileStatus changes. Every row with that fileId is updated, and nothing happens if
		// there is none.
		db.execSQL("update fileInfo set fileStatus=? where fileId=?",
				new Object[] { videoInfo.getStatus(), videoInfo.getId() });
	}

	/*
	 * “删除”数据库中某一项数据
	 */
	public void delete(long fileId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from fileInfo where fileId=?", new Object[] { fileId });
	}

	/*
	 * “删除”数据库中所有数据
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from fileInfo");
	}

	public ArrayList<VideoData.VideoInfo> findAll() {
		ArrayList<VideoData.VideoInfo> videoInfos = new ArrayList<VideoData.VideoInfo>();

		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Newest first: id is the autoincrement key, so higher ids were inserted later. findAll2
		// does the same read in insertion order.
		Cursor cursor = db.rawQuery("select * from fileInfo order by id desc",
				null);

		while (cursor.moveToNext()) {
			VideoData.VideoInfo videoInfo = new VideoData.VideoInfo();
			// The VideoInfo id is fileId, not the row id used for ordering. Duration is not read
			// here.
			videoInfo.setId(cursor.getLong(cursor.getColumnIndex("fileId")));
			videoInfo
					.setTitle(cursor.getString(cursor.getColumnIndex("fileTitle")));
			videoInfo.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			videoInfo.setSize(cursor.getString(cursor.getColumnIndex("fileSize")));
			videoInfo.setStatus(cursor.getString(cursor.getColumnIndex("fileStatus")));
			videoInfos.add(videoInfo);
		}
		cursor.close();
		return videoInfos;
	}

	public ArrayList<VideoData.VideoInfo> findAll2() {
		ArrayList<VideoData.VideoInfo> videoInfos = new ArrayList<VideoData.VideoInfo>();

		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from fileInfo order by id ", null);

		while (cursor.moveToNext()) {
			VideoData.VideoInfo videoInfo = new VideoData.VideoInfo();
			videoInfo.setId(cursor.getLong(cursor.getColumnIndex("fileId")));
			videoInfo
					.setTitle(cursor.getString(cursor.getColumnIndex("fileTitle")));
			videoInfo.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			videoInfo.setSize(cursor.getString(cursor.getColumnIndex("fileSize")));
			videoInfo.setStatus(cursor.getString(cursor.getColumnIndex("fileStatus")));
			videoInfos.add(videoInfo);
		}
		cursor.close();
		return videoInfos;
	}

	/*
	 * “查询”数据库中是否有该数据
	 */
	public boolean find(Long fileID) {
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select fileId from fileInfo where fileId=?",
				new String[] { fileID.toString() });
		// Any returned row counts as present, so duplicate rows also give true.
		if (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}
}

/*
 * Stores search keywords in the searcher table of the history database and reads them back as
 * History objects. Every method except deletedDataBase gets the database from the helper, runs one
 * statement and closes the database before returning.
 */
package com.selvolix.VJcms.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
	private DatabaseHelper dbOpenHelper;
	private final String TAG = "haha";

	public HistoryDao(Context context) {
		dbOpenHelper = new DatabaseHelper(context);
	}


	/**
	 * 保存案例搜索记录
	 * 
	 * @param history
	 */
	public void save(History history) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("insert into searcher(id,item) values (?,?)", new Object[] {
				history.getId(), history.getItem() });
		db.close();
	}


	// 删除单个历史纪录
	public void delete(Integer id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from searcher where id=?", new Object[] { id });
		db.close();
	}

	// 删除所有历史纪录
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from searcher");
		db.close();
	}

	// 删除历史数据库文件
	public void deletedDataBase() {
		// Removes the file straight from a fixed path instead of going through the helper; the
		// boolean result of File.delete is ignored, so nothing reports whether a file was there.
		String filePath = "/data/data/com.example.mycmsproject/databases/history.db";
		File file = new File(filePath);
		file.delete();
	}

	// 查询单个对象
	public History find(Integer id) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from searcher where id=?",
				new String[] { id.toString() });
		if (cursor.moveToFirst()) {
			String item = cursor.getString(cursor.getColumnIndex("item"));
			cursor.close();
			db.close();
			// The returned History is built from the item column only; the id that was looked up
			// is not copied into it.
			return new History(item);
		}
		cursor.close();
		db.close();
		return null;
	}

	// 查找所有对象
	public List<History> findAll() {
		List<History> list = new ArrayList<History>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Newest first by id, the same order the search screen keeps when it inserts a new keyword
		// at the top of its list.
		Cursor cursor = db.rawQuery("select * from searcher order by id desc",
				null);
		while (cursor.moveToNext()) {
			History ht = new History();
			ht.setItem(cursor.getString(cursor.getColumnIndex("item")));
			list.add(ht);
		}
		cursor.close();
		db.close();
		return list;
	}

	// 分页查询历史纪录
	public List<History> getScrollData(int offset, int maxResult) {
		List<History> histories = new ArrayList<History>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from searcher order by id asc limit ?,?",
						new String[] { String.valueOf(offset),
								String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			String item = cursor.getString(cursor.getColumnIndex("item"));
			histories.add(new History( item));
		}
		cursor.close();
		db.close();
		return histories;
	}

	// 查询总数
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from searcher", null);
		// count(*) always returns exactly one row, so moveToFirst needs no check; an empty table
		// gives 0.
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
}

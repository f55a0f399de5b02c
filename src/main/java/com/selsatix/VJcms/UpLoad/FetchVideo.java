/*
 * Queries the device's external video media, sorted by title, and turns each row into a VideoInfo
 * added to a new VideoData, which is then returned.
 */
package com.selsatix.VJcms.UpLoad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class FetchVideo {
	public static VideoData fetch(Context context) {
		VideoData videoData = new VideoData();
		ContentResolver contentResolver = context.getContentResolver();
		String[] mediaColumns = { MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
		Cursor cursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				null, null, MediaStore.Video.Media.TITLE);
		while (cursor.moveToNext()) {
			VideoData.VideoInfo videoInfo = new VideoData.VideoInfo();
			String filePath = cursor.getString(cursor
					.getColumnIndex( MediaStore.Video.Media.DATA));
			videoInfo.setFilePath(filePath);
			// The title is the text after the last slash, so "/sdcard/DCIM/a.mp4" gives "a.mp4". A
			// path without a slash leaves the title unset.
			if (filePath.contains("/")) {
				videoInfo.setTitle(filePath.substring(
						filePath.lastIndexOf("/") + 1, filePath.length()));
			}
			videoInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)) ;
			videoInfo.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) ;
			// The size is kept in the column's string form, matching the text column that
			// FileInfoDao stores it in.
			videoInfo.setSize(cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.SIZE)));
			videoData.videoInfos.add(videoInfo);
		}
		cursor.close();

		return videoData;
	}

}

/*
 * Produces 60x60 thumbnails for MediaStore video ids, keeping the full MINI_KIND bitmaps in a
 * static map keyed by the id as a string.
 */
package com.selsatix.VJcms.UpLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.HashMap;

public class VideoCommFunction {
	public static HashMap<String, Bitmap> videoCache = new HashMap<String, Bitmap>();

	public static Bitmap thumbnail(long id, Context context) {
		Bitmap b = videoCache.get(String.valueOf(id));
		if (b == null) {
			b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
			// Once the map holds 100 entries it is emptied completely before the new one is added,
			// which bounds memory without keeping any eviction order.
			if (videoCache.size() >= 100) {
				videoCache.clear();
			}
			videoCache.put(String.valueOf(id), b);
		}
		return resizeBitmap(b, 60, 60);
	}
	
	// 将缩略图缩放到指定大小
	public static Bitmap resizeBitmap(Bitmap bit, int width, int height) {
		// extractThumbnail scales and centre-crops to the requested size; a null input is returned
		// unchanged.
		if (bit != null) {
			bit = ThumbnailUtils.extractThumbnail(bit, width, height);
		}
		return bit;
	}
}

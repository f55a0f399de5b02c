/*
 * An ImageView that shows a video thumbnail by id. It first checks CacheStore's persistent store
 * for PNG bytes. On a miss it builds the bitmap off the UI thread through VideoCommFunction and
 * stores the bitmap's bytes for next time.
 */
package com.selsatix.VJcms.UpLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class VideoThumbnail  extends ImageView {
	private AsyncTask<ImageView, String, Bitmap> task;
	private Context context;

	public VideoThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public VideoThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoThumbnail(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	public void fetchImage(final Long id) {
		byte[] b = (byte[]) CacheStore.persistentStore().get("" + id);
		// Cancelling the previous task matters when the view is recycled for another row: a
		// cancelled AsyncTask does not call onPostExecute, so an older image cannot overwrite the
		// current one.
		if (task != null)
			task.cancel(false);

		if (b != null) {
			Bitmap bit = BitmapFactory.decodeByteArray(b, 0, b.length);
			setImageBitmap(bit);
		} else {
			task = new AsyncTask<ImageView, String, Bitmap>() {
				@Override
				protected Bitmap doInBackground(ImageView... params) {
					// Runs on a background thread; the key ""+String.valueOf(id) yields the same
					// string as the ""+id used for the lookup.
					Bitmap b = VideoCommFunction.thumbnail(id, context);
					CacheStore.persistentStore().put("" + String.valueOf(id),
							imgToByte(b));
					return b;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					setImageBitmap(result);
				};
			}.execute(this);
		}
	}
	/**
	 * Bitmap转换成byte[]
	 */
	public byte[] imgToByte(Bitmap bp) {
		if (bp == null)
			return null;
		ByteArrayOutputStream baos = null;
		baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored. For a null bitmap the method
		// returns null, and that null is what gets stored.
		bp.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}
}

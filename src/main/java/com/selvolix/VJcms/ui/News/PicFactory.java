/*
 * Builds banner views for picture news from the pic_view_banner layout and loads each URL into its
 * ImageView. The loading goes through the Universal Image Loader singleton, which must be
 * initialized before either method is called.
 */
package com.selvolix.VJcms.ui.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.mycmsproject.R;

public class PicFactory {

	public static LinearLayout getlayout(Context context,String url){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pic_view_banner, null);
		ImageView img=(ImageView) layout.findViewById(R.id.pic_img);
		// displayImage loads asynchronously, so the returned layout may show its image only after
		// this method has returned.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, img);
		return layout;
	}
	public static ImageView getImageView(Context context,String url){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pic_view_banner, null);
		ImageView view = (ImageView) layout.findViewById(R.id.pic_img);
		// The ImageView is removed from its inflated parent because Android refuses to add a view
		// that already has a parent to another container.
		layout.removeView(view);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
		return view;
	}

}

package com.selvolix.VJcms.CycviewPager;

import android.content.Context;
import android.widget.ImageView;

/**
 * Builds one carousel page: an ImageView loading the given URL.
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
        return view;
    }
}

/*
 * Wraps the universal-image-loader singleton. Building one initializes the shared loader once with
 * default settings, and DisplayImage passes a URL and an ImageView to that singleton.
 */
package com.selvolix.VJcms.ui.News;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads a picture URL into an ImageView through universal-image-loader.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The singleton is shared by the whole process, so this check lets every adapter build a
        // wrapper without a second init. The application context keeps the config from holding an
        // activity.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void DisplayImage(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}

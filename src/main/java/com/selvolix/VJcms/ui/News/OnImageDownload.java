/*
 * Callback that receives a downloaded bitmap together with its URL and the target ImageView.
 */
package com.selvolix.VJcms.ui.News;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {

    /**
     * 当图片下载成功时调用
     */
    public void onDownloadSucc(Bitmap bitmap,String url,ImageView iv);
}

/*
 * Callback through which a downloader reports how much it has downloaded.
 */
package com.selsatix.VJcms.Download;

public interface DownloadProgressListener {
    /**
     * 获取下载的长度
     */
    public void onDownloadSize(int size);
}

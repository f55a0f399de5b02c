/*
 * Each call makes a new StatFs on the data directory, so the sizes reflect the moment of the call.
 * FormetFileSize picks the largest binary unit that the value reaches.
 */
package com.selvolix.VJcms.tool;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

/**
 * Free and total size of the internal data partition, and a readable size text.
 */
public class GetMemorySize {

    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to long before multiplying keeps a large block count times the block size from
        // overflowing int.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Bytes stay whole numbers, while larger units get two decimals; for example, 1536 gives
        // 1.50KB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }
}

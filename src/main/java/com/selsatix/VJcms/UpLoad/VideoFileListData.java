/*
 * A serializable holder that pairs a file name with a list of video entries; getFileName returns
 * the fallback text when no name has been set.
 */
package com.selsatix.VJcms.UpLoad;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoFileListData implements Serializable {

	private static final long serialVersionUID = 2126245703931671238L;
	private String fileName;
	public ArrayList<VideoData.VideoInfo> videoInfos = new ArrayList<VideoData.VideoInfo>();

	public String getFileName() {
		return fileName == null ? "未知" : fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}

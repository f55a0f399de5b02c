/*
 * The list of local videos (from FetchVideo or the fileInfo table) and the VideoInfo entry that
 * describes one of them: MediaStore id, title, path, size and duration, plus the upload status.
 */
package com.selsatix.VJcms.UpLoad;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoData {

	public ArrayList<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

	public static class VideoInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public long id;
		public long duration;
		private String title;
		private String filePath;
		private String size;
		private String status;

		public VideoInfo() {
		}

		public VideoInfo(long id, String title, String filePath, String size, String status) {
			this.id = id;
			this.title = title;
			this.filePath = filePath;
			this.size = size;
			this.status = status;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}

/*
 * Holds one parsed news item: a title, content text, a video address and a list of pictures. Each
 * Pics pairs a picpath with its pictext.
 */
package com.selvolix.VJcms.ui.News;

import java.util.List;

public class NewsInfo {
	private String title;
	private String content;
	private String videourl;
	private List<Pics> pics;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getVideourl() {
		return videourl;
	}

	public List<Pics> getPics() {
		return pics;
	}

	public static class Pics {
		private String picpath;
		private String pictext;

		public String getPicpath() {
			return picpath;
		}

		public String getPictext() {
			return pictext;
		}
	}
}

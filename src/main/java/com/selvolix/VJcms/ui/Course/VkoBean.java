/*
 * Holds a parsed list of videos, each with a string id, name and icon address, read through
 * getters only.
 */
package com.selvolix.VJcms.ui.Course;

import java.util.List;

public class VkoBean {
	private List<VkoList> videos;

	public List<VkoList> getVideos() {
		return videos;
	}

	public static class VkoList {
		private String id;
		private String name;
		private String icon;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}
	}
}

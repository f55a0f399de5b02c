/*
 * Holds a parsed list of videos with the same id, name and icon strings as VkoBean.VkoList, but in
 * its own nested type EcourseList.
 */
package com.selvolix.VJcms.ui.Ecourse;

import java.util.List;

public class EkoBean {
	private List<EcourseList> videos;

	public List<EcourseList> getVideos() {
		return videos;
	}

	public static class EcourseList {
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

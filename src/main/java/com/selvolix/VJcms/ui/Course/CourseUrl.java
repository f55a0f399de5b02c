/*
 * Holds a course's parsed stream addresses in sd, hd and fhd forms, plus a description and icon.
 * LivingBean.LivingUrls subclasses Urls to reuse this shape.
 */
package com.selvolix.VJcms.ui.Course;

public class CourseUrl {
	private Urls urls;
	private String desc;
	private String icon;

	public Urls getUrls() {
		return urls;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public static class Urls {
		private String sd;
		private String hd;
		private String fhd;

		public String getSd() {
			return sd;
		}

		public String getHd() {
			return hd;
		}

		public String getFhd() {
			return fhd;
		}
	}
}

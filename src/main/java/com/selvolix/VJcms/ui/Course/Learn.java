/*
 * Holds a parsed list of learns entries, each with a string id and name and getters only.
 */
package com.selvolix.VJcms.ui.Course;

import java.util.List;

public class Learn {
	private List<Learns> learns;

	public List<Learns> getLearns() {
		return learns;
	}

	public static class Learns {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}

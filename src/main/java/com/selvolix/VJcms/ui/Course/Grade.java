/*
 * Holds a parsed list of grades, each an id and a name kept as strings.
 */
package com.selvolix.VJcms.ui.Course;

import java.util.List;

public class Grade {
	private List<Grades> grades;

	public List<Grades> getGrades() {
		return grades;
	}

	public static class Grades {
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

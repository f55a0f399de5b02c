/*
 * Holds the parsed subject list that SubjectDialog shows; each Sub has a string id and name.
 */
package com.selvolix.VJcms.ui.Course;

import java.util.List;

public class Subject {
	private List<Sub> subjects;

	public List<Sub> getSubjects() {
		return subjects;
	}

	public static class Sub {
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

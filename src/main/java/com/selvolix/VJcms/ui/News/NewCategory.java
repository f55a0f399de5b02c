/*
 * Holds a parsed list of news categories; each NewGoup is an id and a name string.
 */
package com.selvolix.VJcms.ui.News;

import java.util.List;

public class NewCategory {
	private List<NewGoup> cates;

	public List<NewGoup> getCates() {
		return cates;
	}

	public static class NewGoup {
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

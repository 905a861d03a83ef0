// Stand-in for Jira's API: a field that can be a column of the issue navigator.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.Map;

public class NavigableField {
	private final String id;
	private final String name;

	public NavigableField(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getColumnHeadingKey() {
		return name;
	}

	public String getHiddenFieldId() {
		return id;
	}

	public String getColumnViewHtml(FieldLayoutItem fieldLayoutItem, Map displayParams, Issue issue) {
		return String.valueOf(displayParams.getOrDefault(id, ""));
	}
}

// Stand-in for Jira's API: every issue has the layout whose hidden fields are
// fields.hidden of the settings.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;

import standin.Settings;

public class FieldLayoutManager {
	private final Settings settings;

	public FieldLayoutManager(Settings settings) {
		this.settings = settings;
	}

	public FieldLayout getFieldLayout(Issue issue) {
		return new FieldLayout(settings.list("fields.hidden"));
	}
}

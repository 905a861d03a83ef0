// Stand-in for Jira's API: the field layout of an issue, with its hidden fields.
package com.atlassian.jira.issue.fields.layout.field;

import java.util.List;

public class FieldLayout {
	private final List<String> hidden;

	public FieldLayout(List<String> hidden) {
		this.hidden = hidden;
	}

	public boolean isFieldHidden(String fieldId) {
		return hidden.contains(fieldId);
	}

	public FieldLayoutItem getFieldLayoutItem(String fieldId) {
		return new FieldLayoutItem();
	}
}

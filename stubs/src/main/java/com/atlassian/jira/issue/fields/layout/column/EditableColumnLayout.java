// Stand-in for Jira's API: the column layout of a saved filter.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.fields.FieldManager;

import java.util.List;

public class EditableColumnLayout extends ColumnLayout {
	public EditableColumnLayout(List<ColumnLayoutItem> items, FieldManager fieldManager) {
		super(items, fieldManager);
	}
}

// Stand-in for Jira's API: one column of a layout.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.fields.NavigableField;

public interface ColumnLayoutItem {
	NavigableField getNavigableField();

	int getPosition();
}

// Stand-in for Jira's API: the columns of the known fields among the names.
package com.atlassian.jira.web.component;

import com.atlassian.jira.issue.fields.FieldException;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public class TableLayoutUtils {
	private final FieldManager fieldManager;

	public TableLayoutUtils(FieldManager fieldManager) {
		this.fieldManager = fieldManager;
	}

	public List<ColumnLayoutItem> getColumns(ApplicationUser user, String context, List<String> columnNames,
			boolean addDefaults) throws FieldException {
		return ColumnLayoutManager.columns(columnNames, fieldManager);
	}
}

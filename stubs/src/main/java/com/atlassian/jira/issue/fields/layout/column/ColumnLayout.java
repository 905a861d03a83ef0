// Stand-in for Jira's API: the columns of a layout, in order.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.List;

public class ColumnLayout {
	private final List<ColumnLayoutItem> items;
	private final FieldManager fieldManager;

	public ColumnLayout(List<ColumnLayoutItem> items, FieldManager fieldManager) {
		this.items = items;
		this.fieldManager = fieldManager;
	}

	public List<ColumnLayoutItem> getColumnLayoutItems() {
		return items;
	}

	public List<ColumnLayoutItem> getAllVisibleColumnLayoutItems(ApplicationUser user) throws ColumnLayoutException {
		List<ColumnLayoutItem> visible = new ArrayList<>();
		for (ColumnLayoutItem item : items)
			if (!fieldManager.isFieldHidden(user, item.getNavigableField()))
				visible.add(item);
		return visible;
	}
}

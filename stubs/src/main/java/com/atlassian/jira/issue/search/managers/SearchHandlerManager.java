// Stand-in for Jira's API: the ids of the fields whose id or name equals a JQL
// name, ignoring case.
package com.atlassian.jira.issue.search.managers;

import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchHandlerManager {
	private final FieldManager fieldManager;

	public SearchHandlerManager(FieldManager fieldManager) {
		this.fieldManager = fieldManager;
	}

	public Collection<String> getFieldIds(ApplicationUser user, String jqlName) {
		List<String> ids = new ArrayList<>();
		for (NavigableField field : fieldManager.getNavigableFields())
			if (field.getId().equalsIgnoreCase(jqlName) || field.getName().equalsIgnoreCase(jqlName))
				ids.add(field.getId());
		return ids;
	}
}

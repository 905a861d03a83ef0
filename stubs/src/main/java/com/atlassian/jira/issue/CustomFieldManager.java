// Stand-in for Jira's API: the navigable fields whose id starts with customfield_.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.NavigableField;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldManager {
	private final FieldManager fieldManager;

	public CustomFieldManager(FieldManager fieldManager) {
		this.fieldManager = fieldManager;
	}

	public List<CustomField> getCustomFieldObjects() {
		List<CustomField> result = new ArrayList<>();
		for (NavigableField field : fieldManager.getNavigableFields())
			if (field instanceof CustomField)
				result.add((CustomField) field);
		return result;
	}
}

// Stand-in for Jira's API: a navigable field whose id starts with customfield_.
package com.atlassian.jira.issue.fields;

public class CustomField extends NavigableField {
	public CustomField(String id, String name) {
		super(id, name);
	}
}

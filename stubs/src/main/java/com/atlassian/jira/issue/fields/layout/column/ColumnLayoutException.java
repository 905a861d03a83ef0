// Stand-in for Jira's API.
package com.atlassian.jira.issue.fields.layout.column;

public class ColumnLayoutException extends Exception {
	private static final long serialVersionUID = 1L;
}

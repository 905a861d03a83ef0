// Stand-in for Jira's API.
package com.atlassian.jira.issue.fields;

public class FieldException extends Exception {
	private static final long serialVersionUID = 1L;
}

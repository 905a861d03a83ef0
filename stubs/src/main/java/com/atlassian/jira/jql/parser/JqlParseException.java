// Stand-in for Jira's API.
package com.atlassian.jira.jql.parser;

public class JqlParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public JqlParseException(String message) {
		super(message);
	}
}

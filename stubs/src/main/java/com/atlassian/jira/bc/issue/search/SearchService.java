// Stand-in for Jira's API: validates a filter's query with the stand-in JQL check.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;

public class SearchService {
	private final JqlQueryParser parser;

	public SearchService(JqlQueryParser parser) {
		this.parser = parser;
	}

	/**
	 * Takes the JQL as text here; Jira's SearchService validates a parsed Query object.
	 */
	public MessageSet validateQuery(ApplicationUser user, String query) {
		MessageSet messages = new MessageSet();
		try {
			parser.parseQuery(query);
		} catch (JqlParseException e) {
			messages.addErrorMessage(e.getMessage());
		}
		return messages;
	}
}

// Stand-in for Jira's API: a saved filter.
package com.atlassian.jira.issue.search;

public class SearchRequest {
	private final Long id;
	private final String name;
	private final String description;
	private final String query;

	public SearchRequest(Long id, String name, String description, String query) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.query = query;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * JQL text here; Jira's getQuery returns a Query object.
	 */
	public String getQuery() {
		return query;
	}
}

// Stand-in for Jira's API: a user, known by its key.
package com.atlassian.jira.user;

public class ApplicationUser {
	private final String key;

	public ApplicationUser(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}

// Stand-in for Jira's API: the messages of a validation.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.List;

public class MessageSet {
	private final List<String> errors = new ArrayList<>();

	public void addErrorMessage(String message) {
		errors.add(message);
	}

	public boolean hasAnyErrors() {
		return !errors.isEmpty();
	}
}

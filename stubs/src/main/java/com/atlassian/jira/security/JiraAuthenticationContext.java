// Stand-in for Jira's API: the user of the request being served.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public class JiraAuthenticationContext {
	private final ThreadLocal<ApplicationUser> user = new ThreadLocal<>();

	public ApplicationUser getLoggedInUser() {
		return user.get();
	}

	public boolean isLoggedInUser() {
		return user.get() != null;
	}

	public void setLoggedInUser(ApplicationUser loggedInUser) {
		user.set(loggedInUser);
	}

	public I18nHelper getI18nHelper() {
		return new I18nHelper();
	}
}

// Stand-in for Jira's API (SAL): the request's user and its role in the settings.
package com.atlassian.sal.api.user;

import com.atlassian.jira.security.JiraAuthenticationContext;

import jakarta.servlet.http.HttpServletRequest;

import standin.Settings;

public class UserManager {
	private final JiraAuthenticationContext authenticationContext;
	private final Settings settings;

	public UserManager(JiraAuthenticationContext authenticationContext, Settings settings) {
		this.authenticationContext = authenticationContext;
		this.settings = settings;
	}

	public UserKey getRemoteUserKey() {
		return authenticationContext.isLoggedInUser() ? new UserKey(authenticationContext.getLoggedInUser().getKey()) : null;
	}

	/**
	 * The request is ignored here, unlike SAL, which takes the user from it; the user comes from
	 * the authentication context.
	 */
	public UserKey getRemoteUserKey(HttpServletRequest request) {
		return getRemoteUserKey();
	}

	public boolean isSystemAdmin(UserKey userKey) {
		return settings.isAdmin(userKey.stringValue(), true);
	}

	public boolean isAdmin(UserKey userKey) {
		return settings.isAdmin(userKey.stringValue(), false);
	}
}

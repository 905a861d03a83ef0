// Stand-in for Jira's API: the service context of a call.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public class JiraServiceContextImpl {
	public JiraServiceContextImpl(ApplicationUser user) {
	}

	public I18nHelper getI18nBean() {
		return new I18nHelper();
	}
}

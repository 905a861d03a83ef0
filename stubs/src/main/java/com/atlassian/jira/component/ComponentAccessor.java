// Stand-in for Jira's API: static access to the host's services.
package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;

import standin.JiraStandIn;

public class ComponentAccessor {
	public static ApplicationProperties getApplicationProperties() {
		return JiraStandIn.service(ApplicationProperties.class);
	}
}

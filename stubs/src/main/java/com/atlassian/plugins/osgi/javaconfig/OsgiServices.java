// Stand-in for Jira's API (OSGi javaconfig): looks a service up in the stand-in
// host's registry.
package com.atlassian.plugins.osgi.javaconfig;

import standin.JiraStandIn;

public class OsgiServices {
	public static <T> T importOsgiService(Class<T> type) {
		return JiraStandIn.service(type);
	}
}

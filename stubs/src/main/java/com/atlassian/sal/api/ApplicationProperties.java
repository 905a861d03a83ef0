// Stand-in for Jira's API (SAL): base URL and version from the settings.
package com.atlassian.sal.api;

public class ApplicationProperties {
	private final String baseUrl;
	private final String version;

	public ApplicationProperties(String baseUrl, String version) {
		this.baseUrl = baseUrl;
		this.version = version;
	}

	public String getBaseUrl(UrlMode urlMode) {
		return baseUrl;
	}

	public String getVersion() {
		return version;
	}
}

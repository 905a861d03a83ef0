// Stand-in for Jira's API (SAL): the login page, which sends the user back to the uri.
package com.atlassian.sal.api.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginUriProvider {
	private final String baseUrl;

	public LoginUriProvider(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public URI getLoginUri(URI returnUri) {
		return URI.create(baseUrl + "/login.jsp?os_destination=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
	}
}

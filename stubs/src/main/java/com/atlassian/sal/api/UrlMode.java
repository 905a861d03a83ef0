// Stand-in for Jira's API (SAL).
package com.atlassian.sal.api;

public enum UrlMode {
	ABSOLUTE
}

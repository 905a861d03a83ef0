// Stand-in for Jira's API: something with a name.
package com.atlassian.jira.util;

public interface Named {
	String getName();
}

// Stand-in for Jira's API: the stand-in holds no Jira texts, so a text is its key.
package com.atlassian.jira.util;

public class I18nHelper {
	public String getText(String key) {
		return key;
	}
}

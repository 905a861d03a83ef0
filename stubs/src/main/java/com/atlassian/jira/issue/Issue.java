// Stand-in for Jira's API: an issue; the plugin only passes it on.
package com.atlassian.jira.issue;

public interface Issue {
}

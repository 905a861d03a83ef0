// Stand-in for Jira's API (atlassian-scheduler).
package com.atlassian.scheduler.config;

public enum RunMode {
	RUN_LOCALLY
}

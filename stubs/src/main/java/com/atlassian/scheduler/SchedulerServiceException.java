// Stand-in for Jira's API (atlassian-scheduler).
package com.atlassian.scheduler;

public class SchedulerServiceException extends Exception {
	private static final long serialVersionUID = 1L;
}

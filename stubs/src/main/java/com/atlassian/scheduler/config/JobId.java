// Stand-in for Jira's API (atlassian-scheduler).
package com.atlassian.scheduler.config;

public record JobId(String id) {
	public static JobId of(String id) {
		return new JobId(id);
	}
}

// Stand-in for Jira's API (atlassian-scheduler): a run every interval from the first run time.
package com.atlassian.scheduler.config;

import java.util.Date;

public record Schedule(long intervalInMillis, Date firstRunTime) {
	public static Schedule forInterval(long intervalInMillis, Date firstRunTime) {
		return new Schedule(intervalInMillis, firstRunTime);
	}
}

// Stand-in for Jira's API (atlassian-scheduler): the outcome of one run.
package com.atlassian.scheduler;

public record JobRunnerResponse(boolean success, String message) {
	public static JobRunnerResponse success(String message) {
		return new JobRunnerResponse(true, message);
	}

	public static JobRunnerResponse failed(Throwable cause) {
		return new JobRunnerResponse(false, String.valueOf(cause));
	}
}

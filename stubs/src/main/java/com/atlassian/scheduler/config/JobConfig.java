// Stand-in for Jira's API (atlassian-scheduler): what a job runs, when and where.
package com.atlassian.scheduler.config;

public record JobConfig(JobRunnerKey jobRunnerKey, Schedule schedule, RunMode runMode) {
	public static JobConfig forJobRunnerKey(JobRunnerKey jobRunnerKey) {
		return new JobConfig(jobRunnerKey, null, null);
	}

	public JobConfig withSchedule(Schedule schedule) {
		return new JobConfig(jobRunnerKey, schedule, runMode);
	}

	public JobConfig withRunMode(RunMode runMode) {
		return new JobConfig(jobRunnerKey, schedule, runMode);
	}
}

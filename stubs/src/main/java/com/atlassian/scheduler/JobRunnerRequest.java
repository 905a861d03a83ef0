// Stand-in for Jira's API (atlassian-scheduler): one run of a job.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobId;

public class JobRunnerRequest {
	private final JobId jobId;

	public JobRunnerRequest(JobId jobId) {
		this.jobId = jobId;
	}

	public JobId getJobId() {
		return jobId;
	}

	@Override
	public String toString() {
		return "JobRunnerRequest[" + jobId + "]";
	}
}

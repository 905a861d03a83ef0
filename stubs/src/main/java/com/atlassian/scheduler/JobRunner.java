// Stand-in for Jira's API (atlassian-scheduler): runs the jobs of its key.
package com.atlassian.scheduler;

public interface JobRunner {
	JobRunnerResponse runJob(JobRunnerRequest request);
}

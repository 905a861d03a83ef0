// Stand-in for Jira's API (atlassian-scheduler): runs each job on a daemon timer from its
// schedule's first run time at its interval. A run calls the runner registered for the job's key, or is
// skipped when there is none.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerService {
	private static final Logger log = LoggerFactory.getLogger(SchedulerService.class);
	private final Timer timer = new Timer("scheduler", true);
	private final Map<JobRunnerKey, JobRunner> runners = new ConcurrentHashMap<>();
	private final Map<JobId, JobConfig> jobs = new ConcurrentHashMap<>();
	private final Map<JobId, TimerTask> tasks = new ConcurrentHashMap<>();

	public void scheduleJob(JobId jobId, JobConfig jobConfig) throws SchedulerServiceException {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runJob(jobId);
			}
		};
		jobs.put(jobId, jobConfig);
		TimerTask replaced = tasks.put(jobId, task);
		if (replaced != null)
			replaced.cancel();
		timer.scheduleAtFixedRate(task, jobConfig.schedule().firstRunTime(), jobConfig.schedule().intervalInMillis());
	}

	public JobRunnerResponse runJob(JobId jobId) {
		JobRunner runner = runners.get(jobs.get(jobId).jobRunnerKey());
		if (runner == null) {
			log.info("No runner for " + jobId + ": run skipped");
			return null;
		}
		JobRunnerResponse response = runner.runJob(new JobRunnerRequest(jobId));
		log.info(jobId + ": " + response);
		return response;
	}

	public void registerJobRunner(JobRunnerKey key, JobRunner runner) {
		runners.put(key, runner);
	}

	public void unregisterJobRunner(JobRunnerKey key) {
		runners.remove(key);
	}
}

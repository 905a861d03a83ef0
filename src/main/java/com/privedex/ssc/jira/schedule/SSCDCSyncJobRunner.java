/*
 * Periodically checks whether this node's cached data matches the database and rebuilds the local
 * cache when it does not. The launcher first calls createJobRunnerSchedule to schedule the job
 * through ClassManager's scheduler service and then registers the singleton under JobRunner_JOB.
 * The scheduler then calls runJob, which compares store keys through SyncManager and calls the
 * property reader's reBuild on a mismatch. lastRun and nextRun are static fields that getLastRun
 * and getNextRun expose without an instance.
 */
package com.privedex.ssc.jira.schedule;

import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.RunMode;
import com.atlassian.scheduler.config.Schedule;
import com.privedex.ssc.managers.SyncManager;
import com.privedex.ssc.servlet.AdminServlet;
import com.privedex.ssc.springbase.ClassManager;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SSCDCSyncJobRunner implements JobRunner {
  
  final private Logger log = LoggerFactory.getLogger(SSCDCSyncJobRunner.class);

  public static String JobRunner_ID = "SSCDCSyncJobRunnerId";
  public static final JobRunnerKey JobRunner_JOB = JobRunnerKey.of(SSCDCSyncJobRunner.class.getName());
  /**
   * The id embeds the plugin key, and runJob rejects any request whose id differs.
   */
  public static final JobId jobId = JobId.of("JobId:" + AdminServlet.PLUGIN_KEY + "_dcsync");

  public static Date lastRun = null;
  public static Date nextRun = null;
  /**
   * 1000 * 60 * 30 = 1,800,000 ms; MIN_DELAY, 1000 * 30 = 30,000 ms, sets how long after
   * scheduling the first run comes.
   */
  public static final long INTERVAL = 1000 * 60 * 30; // every half hour
  private static final long MIN_DELAY = 1000 * 30;

  private static SSCDCSyncJobRunner instance;

  private SSCDCSyncJobRunner() {
    log.info("SSCDCSyncJobRunner instance created");
    instance = this;
  }

  public void createJobRunnerSchedule() throws Exception {
    // Scheduling at time t puts the first run at t plus 30 s and later runs every 30 minutes after
    // that; nextRun shows this first run until runJob updates it.
    final Date firstRun = new Date(System.currentTimeMillis() + MIN_DELAY);
    nextRun = new Date(firstRun.getTime());
    try {
      // RUN_LOCALLY keeps the job on the node that schedules it, so each node checks its own cache
      // against the database.
      JobConfig jobConfig = JobConfig.forJobRunnerKey(JobRunner_JOB)
          .withSchedule(Schedule.forInterval(INTERVAL, firstRun)).withRunMode(RunMode.RUN_LOCALLY);
      log.info("Scheduling job: " + jobConfig);
      ClassManager.getSchedulerService().scheduleJob(jobId, jobConfig);
      log.info("SSC local cache sync JobRunner successfully created and scheduled.");
    } catch (SchedulerServiceException sse) {
      throw new Exception("Unable to create schedule for SSC local cache sync JobRunner ", sse);
    }
  }

  @Override
  public JobRunnerResponse runJob(JobRunnerRequest request) {
    log.info("Running job: " + request);
    boolean isSyncJob = request.getJobId().equals(jobId);

    try {

      if (!isSyncJob) {
        throw new Exception("Tried to run job " + request.getJobId() + ". But this is not the "
            + jobId.toString() + " job.");
      }

      // Both timestamps change before the sync check, so they move even when the check then fails;
      // nextRun is an estimate of now plus INTERVAL.
      lastRun = new Date();
      nextRun = new Date(new Date().getTime() + INTERVAL);

      log.info("Processing job");

      SyncManager syncManager = new SyncManager(ClassManager.getInstance());
      if (syncManager.isInSync()) {
        log.info("Nothing to do - local node and db are in sync.");
        return JobRunnerResponse.success("Check: Synch OK. Node app chache and db is in synch.");
      } else {
        // The keys are read before reBuild, so the log and the response show the values that
        // differed; appending empty text turns each into a string, a null becoming "null".
        String localKey = syncManager.getLocalStoreKey() + "";
        String dbKey = syncManager.getDBStoreKey() + "";
        ClassManager.getPropertyReader().reBuild();
        log.info("Check: Synch not OK. Local rebuild was initiated. Local key: " + localKey + " and DB key: " + dbKey );
        return JobRunnerResponse.success("Check: Synch not OK. Local rebuild was initiated. Local key: " + localKey + " and DB key: " + dbKey );
      }

    } catch (Exception e) {
      // Any failure, a wrong job id included, is logged and reported to the scheduler as failed
      // rather than thrown.
      log.error(e.getMessage(), e);
      return JobRunnerResponse.failed(e);
    }
  }

  public static Date getLastRun() {
    return lastRun;
  }

  public static Date getNextRun() {
    return nextRun;
  }

  /**
   * @return the singleton instance, created on first use.
   */
  public static SSCDCSyncJobRunner getInstance() {
    if (instance == null)
      return new SSCDCSyncJobRunner();
    return instance;
  }

}

/*
 * Broadcasts and consumes a rebuild signal between cluster nodes over one fixed channel, using the
 * messaging service held by ClassManager. A node calls sendClusterReBuildMessage, and every other
 * node that has registered this singleton through registerClusterMessageConsumer gets the signal
 * in receive. There it rebuilds its property reader and resets the license check. Registration
 * must come before any message can arrive, and LifeCycleAwareLauncher performs both registering
 * and unregistering.
 */
package com.privedex.ssc.jira.lifecycle;

import com.atlassian.jira.cluster.ClusterMessageConsumer;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.springbase.ClassManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs cluster synchronization.
 *
 */
public class ClusterMessaging implements ClusterMessageConsumer {

  private static final String CHANNEL = "privedex.ssc.ch";
  private static final String REBUILD_MESSAGE = "REBUILD";

  private static final Logger log = LoggerFactory.getLogger(ClusterMessaging.class);

  /**
   * Singleton instance
   */
  private static ClusterMessaging instance;

  private ClusterMessaging() {
    // Storing this in the constructor makes the first getInstance call the one that fixes the
    // singleton.
    instance = this;
  }

  /**
   * @return the singleton instance, created on first use.
   */
  public static ClusterMessaging getInstance() {
    if (instance == null) {
      return new ClusterMessaging();
    }
    return instance;
  }

  /**
   * Send a rebuild notification to all other cluster nodes.
   */
  public static void sendClusterReBuildMessage() throws Exception {
    // Throws a MessageException instead of sending when the service is not yet available.
    if (ClassManager.getClusterMessagingService() == null) {
      throw new MessageException("Cluster Messaging not initialized");
    }
    ClassManager.getClusterMessagingService().sendRemote(CHANNEL, REBUILD_MESSAGE);
    log.debug("Message about local rebuild sent");
  }

  /**
   * Message consumer of the SSC Cluster messaging
   *
   */
  @Override
  public void receive(String channel, String message, String senderId) {
    // Other channels or messages are ignored, and the license reset runs even when ClassManager
    // has no instance.
    if ((CHANNEL.equals(channel)) && (REBUILD_MESSAGE.equals(message))) {
      log.debug("Message about rebuild from another node (" + senderId + ") received.");
      if (ClassManager.hasInstance()) {
        ClassManager.getPropertyReader().reBuild();
      }
      LicenseCheck.reset();
    }
  }

  public void registerClusterMessageConsumer() throws Exception {
    ClassManager.getClusterMessagingService().registerListener(CHANNEL, this);
    log.info("Registered as ClusterMessageConsumer: " + this.getClass());

  }

  public void unregisterClusterMessageConsumer() {
    ClassManager.getClusterMessagingService().unregisterListener(CHANNEL, this);
    log.info("Unregistered as ClusterMessageConsumer: " + this.getClass());
  }

}

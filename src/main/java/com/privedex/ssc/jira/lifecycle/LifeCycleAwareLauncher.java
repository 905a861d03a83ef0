/*
 * Starts the app only after several independent startup signals have arrived, in whatever order
 * they come. Spring calls afterPropertiesSet, the event system calls onPluginEnabled, the SAL
 * lifecycle calls onStart, and other code may call onClassManagerStart. Each signal is recorded
 * through the synchronized onLifecycleEvent. Once the required events are present and no launch
 * has yet succeeded, it registers the cluster message consumer, schedules and registers the sync
 * job runner, and then sets the registered flag. onStop and destroy undo these registrations.
 */
package com.privedex.ssc.jira.lifecycle;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.privedex.ssc.jira.schedule.SSCDCSyncJobRunner;
import com.privedex.ssc.servlet.AdminServlet;
import com.privedex.ssc.springbase.ClassManager;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * Main lifecycle-state handler - launcher of the application. The SSC app is launched only once
 * all required lifecycle events have been collected in the synchronized set of events.
 *
 */

@Component
public class LifeCycleAwareLauncher implements LifecycleAware, InitializingBean, DisposableBean {

  final private Logger log = LoggerFactory.getLogger(LifeCycleAwareLauncher.class);

  /**
   * Static set shared by every instance; each event is stored at most once, and isLifecycleReady
   * relies on this to ignore repeats.
   */
  @GuardedBy("this")
  private static Set<LifecycleEvent> lifecycleEvents = EnumSet.noneOf(LifecycleEvent.class);

  private final EventPublisher eventPublisher;

  private static LifeCycleAwareLauncher instance;

  /**
   * Set only after a launch that threw nothing, so a failed launch can be retried when a new event
   * arrives.
   */
  private static boolean registered = false;

  enum LifecycleEvent {
    AFTER_PROPERTIES_SET, PLUGIN_ENABLED, LIFECYCLE_AWARE_ON_START, CLASSMANAGER_ENABLED
  }

  public static boolean hasInstance() {
    return getInstance() != null;
  }

  public static LifeCycleAwareLauncher getInstance() {
    return instance;
  }

  public LifeCycleAwareLauncher(EventPublisher eventPublisher) {
    // Publishing the instance here lets the static onClassManagerStart and isPluginReady reach the
    // Spring-created bean.
    instance = this;
    this.eventPublisher = eventPublisher;
    log.info("Instaniated: " + LifeCycleAwareLauncher.class);
  }

  /**
   * Called after the bean properties are set. The ClassManager may still not be ready - it's
   * checked in {@link #isLifecycleReady(LifecycleEvent)}.
   */
  @Override
  public void afterPropertiesSet() {
    // Registering with the publisher first is what lets onPluginEnabled receive events at all.
    registerLifeCycleListener();
    onLifecycleEvent(LifecycleEvent.AFTER_PROPERTIES_SET);
  }

  /**
   * Called by the SAL lifecycle when the application has started.
   */
  @Override
  public void onStart() {
    onLifecycleEvent(LifecycleEvent.LIFECYCLE_AWARE_ON_START);
  }

  /**
   * Called when a plugin was enabled; only this plugin's event is handled.
   */
  @EventListener
  public void onPluginEnabled(PluginEnabledEvent event) {
    if (AdminServlet.PLUGIN_KEY.equals(event.getPlugin().getKey())) {
      onLifecycleEvent(LifecycleEvent.PLUGIN_ENABLED);
      // If ClassManager already exists, its event is recorded as well, so the launch need not wait
      // for a separate onClassManagerStart call.
      if (ClassManager.hasInstance()) {
        onClassManagerStart();
      }
    }
  }

  @Override
  public void destroy() throws Exception {
    unregisterLifeCycleListener();
    ClusterMessaging.getInstance().unregisterClusterMessageConsumer();
    unregisterJobRunner();
  }

  private synchronized void onLifecycleEvent(LifecycleEvent event) {

    log.info("SSC JobRunnerOnLifecycleEvent: " + event);

    // Because registered becomes true only on success, an exception leaves it false, and a later
    // new event runs the registrations again.
    if (isLifecycleReady(event) && !isRegistered()) {
      try {
        log.info("SSC app is launching....");

        // register SSC as remote cluster consumer
        ClusterMessaging.getInstance().registerClusterMessageConsumer();

        // register and launch SSCJobRunner
        registerJobRunner();

        log.info("SSC app was launched successfully");
        registered = true;
      } catch (Exception ex) {
        log.error("SSC app launch - Unexpected error during launch", ex);
      }
    }
  }

  private synchronized boolean isLifecycleReady(LifecycleEvent event) {

    log.info("Lice Clycle Event on startup: " + event);

    // The event is added first, so it is stored even when the check fails, and a repeated event
    // makes add return false and blocks the launch. LIFECYCLE_AWARE_ON_START is recorded but not
    // required. Example: after AFTER_PROPERTIES_SET, a first PLUGIN_ENABLED with ClassManager
    // present returns true, while a second PLUGIN_ENABLED returns false.
    return lifecycleEvents.add(event)
        && lifecycleEvents.contains(LifecycleEvent.AFTER_PROPERTIES_SET)
        && lifecycleEvents.contains(LifecycleEvent.PLUGIN_ENABLED)
        && (lifecycleEvents.contains(LifecycleEvent.CLASSMANAGER_ENABLED)
            || ClassManager.hasInstance())
        && eventPublisher != null;
  }

  private void registerLifeCycleListener() {
    log.info("Register as Listener: " + LifeCycleAwareLauncher.class.getSimpleName());
    eventPublisher.register(this);
  }

  private void unregisterLifeCycleListener() {
    log.info("Unregister as Listener: " + LifeCycleAwareLauncher.class.getSimpleName());
    eventPublisher.unregister(this);
  }

  public static void onClassManagerStart() {
    // Once the event is recorded, this check keeps repeat calls out of the synchronized launch
    // path.
    if (instance != null && !lifecycleEvents.contains(LifecycleEvent.CLASSMANAGER_ENABLED)) {
      instance.onLifecycleEvent(LifecycleEvent.CLASSMANAGER_ENABLED);
    }
  }

  @Override
  public void onStop() {
    unregisterLifeCycleListener();
    ClusterMessaging.getInstance().unregisterClusterMessageConsumer();
    unregisterJobRunner();
  }

  private void registerJobRunner() throws Exception {
    // schedule and register the DC sync JobRunner
    SSCDCSyncJobRunner.getInstance().createJobRunnerSchedule();
    ClassManager.getSchedulerService().registerJobRunner(SSCDCSyncJobRunner.JobRunner_JOB,
        SSCDCSyncJobRunner.getInstance());
  }

  private void unregisterJobRunner() {
    ClassManager.getSchedulerService().unregisterJobRunner(SSCDCSyncJobRunner.JobRunner_JOB);
    log.info("Unregister as JobRunner: " + SSCDCSyncJobRunner.getInstance().getClass());
  }

  public static boolean isRegistered() {
    return registered;
  }

  public static boolean isPluginReady() {
    // Ready only when the launcher exists, the plugin event was seen, ClassManager exists and its
    // status(true) call returns true, and the launch succeeded.
    return hasInstance() && lifecycleEvents.contains(LifecycleEvent.PLUGIN_ENABLED)
        && ClassManager.hasInstance() && ClassManager.getInstance().status(true)
        && LifeCycleAwareLauncher.isRegistered();
  }

}

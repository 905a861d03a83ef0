/*
 * Reports plugin status and metadata by reading the static accessors of ClassManager and
 * LifeCycleAwareLauncher, and keeps no state of its own apart from a shared date pattern. Plugin
 * lookups go through getPlugin with the fixed plugin key. The getters built on getPlugin return
 * null, or a fallback string, when the plugin or its information is missing, so callers never need
 * to catch a lookup failure.
 */
package com.privedex.ssc.managers;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginInformation;
import com.privedex.ssc.jira.lifecycle.LifeCycleAwareLauncher;
import com.privedex.ssc.servlet.AdminServlet;
import com.privedex.ssc.springbase.ClassManager;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Manager, which provides information about the plugin itself and it's internal state(e.g. ClassManager initialization)
 */
public class SSCPluginManager {

  /**
   * Pattern shared by both date getters: year-month-day and 24-hour time to the minute, with no
   * seconds.
   */
  private static String dateFormat = "yyyy-MM-dd HH:mm";

  ///// Status checking - debugging

  public LifeCycleAwareLauncher test() {
    return LifeCycleAwareLauncher.getInstance();
  }

  public boolean isPluginReady() {
    return LifeCycleAwareLauncher.isPluginReady();
  }

  public boolean isClassManagerReady() {
    // The ClassManager instance must exist before getInstance is called. Short-circuit evaluation
    // ensures status(true) is only asked of an existing instance.
    return ((ClassManager.hasInstance()) && (ClassManager.getInstance().status(true)));
  }

  public boolean isClassManagerInstance() {
    return ClassManager.hasInstance();
  }

  public Collection<String> getClassManagerNullMethods() {
    // Returns null, not an empty collection, when no ClassManager instance exists yet.
    return ClassManager.hasInstance() ?ClassManager.getInstance().getNullMethods(true):null;
  }

  ///// Plugin Information

  public Plugin getPlugin() {
    return ClassManager.getPluginAccessor().getPlugin(AdminServlet.PLUGIN_KEY);
  }

  public PluginInformation getPluginInformation() {
    Plugin plugin = getPlugin();
    // Each step of the plugin, information and version chain passes null through instead of
    // throwing.
    return plugin !=null ? plugin.getPluginInformation():null;
  }

  public String getVersion() {
    PluginInformation pluginInformation = getPluginInformation();
    return pluginInformation != null ? pluginInformation.getVersion() : null;
  }

  public String getPluginKey() {
    return AdminServlet.PLUGIN_KEY;
  }

  public Date getLastStoreDate() {
    return ClassManager.getPropertyReader().getLastStoreDate();
  }

  public String getLastStoreDateString() {
    Date date = getLastStoreDate();

    // A new SimpleDateFormat is built on each call, so no formatter is shared between threads. A
    // missing store date gives an empty string.
    return date != null ? new SimpleDateFormat(dateFormat).format(date) : "";
  }
  public String getApplicationVersion() {
    return ClassManager.getApplicationProperties().getVersion();
  }

  public String getDateInstalled() {
    Plugin plugin = getPlugin();
    if ((plugin != null) && (plugin.getDateInstalled() != null)) {
      return new SimpleDateFormat(dateFormat).format(plugin.getDateInstalled());
    }
    // Fixed fallback used when the plugin is not found or has no install date.
    return "1970-01-01 00:00:00";
  }

}

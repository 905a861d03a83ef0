// Stand-in for Jira's API (plugin framework): an installed plugin.
package com.atlassian.plugin;

import java.util.Date;

/**
 * A plain class in this stub; the plugin framework declares Plugin as an interface.
 */
public class Plugin {
	private final String key;
	private final PluginInformation pluginInformation;
	private final Date dateInstalled;

	public Plugin(String key, PluginInformation pluginInformation, Date dateInstalled) {
		this.key = key;
		this.pluginInformation = pluginInformation;
		this.dateInstalled = dateInstalled;
	}

	public String getKey() {
		return key;
	}

	public PluginInformation getPluginInformation() {
		return pluginInformation;
	}

	public Date getDateInstalled() {
		return dateInstalled;
	}
}

// Stand-in for Jira's API (plugin framework): published once a plugin is enabled.
package com.atlassian.plugin.event.events;

import com.atlassian.plugin.Plugin;

public class PluginEnabledEvent {
	private final Plugin plugin;

	public PluginEnabledEvent(Plugin plugin) {
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}
}

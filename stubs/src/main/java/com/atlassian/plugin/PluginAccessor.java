// Stand-in for Jira's API (plugin framework): the one plugin this host loaded.
package com.atlassian.plugin;

public class PluginAccessor {
	private final Plugin plugin;

	public PluginAccessor(Plugin plugin) {
		this.plugin = plugin;
	}

	public Plugin getPlugin(String key) {
		return plugin.getKey().equals(key) ? plugin : null;
	}
}

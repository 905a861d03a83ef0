// Stand-in for Jira's API (plugin framework): the plugin-info of a descriptor.
package com.atlassian.plugin;

public class PluginInformation {
	private final String version;

	public PluginInformation(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}

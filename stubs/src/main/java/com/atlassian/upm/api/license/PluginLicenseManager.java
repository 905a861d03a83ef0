// Stand-in for Jira's API (UPM): the plugin's licence, if any.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import io.atlassian.fugue.Option;

public interface PluginLicenseManager {
	Option<PluginLicense> getLicense();
}

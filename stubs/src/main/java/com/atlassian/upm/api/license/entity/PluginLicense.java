// Stand-in for Jira's API (UPM): a plugin licence.
package com.atlassian.upm.api.license.entity;

import io.atlassian.fugue.Option;

public interface PluginLicense {
	Option<String> getError();

	boolean isEvaluation();

	LicenseType getLicenseType();
}

// Stand-in for Jira's API (UPM).
package com.atlassian.upm.api.license.entity;

public enum LicenseType {
	COMMERCIAL, ACADEMIC, COMMUNITY, DEVELOPER
}

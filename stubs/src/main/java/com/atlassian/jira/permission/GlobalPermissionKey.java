// Stand-in for Jira's API: the global permissions the plugin asks for.
package com.atlassian.jira.permission;

public enum GlobalPermissionKey {
	SYSTEM_ADMIN, ADMINISTER
}

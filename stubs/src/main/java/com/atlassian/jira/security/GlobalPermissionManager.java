// Stand-in for Jira's API: SYSTEM_ADMIN for sysadmins, ADMINISTER for admins
// (a sysadmin is also an admin), from the users of the settings.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import standin.Settings;

public class GlobalPermissionManager {
	private final Settings settings;

	public GlobalPermissionManager(Settings settings) {
		this.settings = settings;
	}

	public boolean hasPermission(GlobalPermissionKey permission, ApplicationUser user) {
		return user != null && settings.isAdmin(user.getKey(), permission == GlobalPermissionKey.SYSTEM_ADMIN);
	}
}

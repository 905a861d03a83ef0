/*
 * Decides whether a user is a Jira administrator, which is true when the user holds either the
 * system administrator or the administer global permission. The no-argument form checks the
 * currently logged-in user.
 */
package com.privedex.ssc.utils;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.privedex.ssc.springbase.ClassManager;

/**
 * PermissionValidatorManager checks JIRA permissions.
 */
public class PermissionValidatorManager {
    private boolean hasGlobalPermissionSystemAdmin(ApplicationUser appUser) {
        return ClassManager.getGlobalPermissionManager().hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, appUser);
    }

    private boolean hasGlobalPermissionAdminister(ApplicationUser appUser) {
        return ClassManager.getGlobalPermissionManager().hasPermission(GlobalPermissionKey.ADMINISTER, appUser);
    }

    public boolean hasAdminPermission() {
        ApplicationUser appUser = ClassManager.getAuthenticationContext().getLoggedInUser();
        return hasAdminPermission(appUser);
    }

    public boolean hasAdminPermission(ApplicationUser appUser) {
        // A null user, such as one from an anonymous request, returns false before any permission
        // lookup.
        return (appUser != null && (hasGlobalPermissionSystemAdmin(appUser) || hasGlobalPermissionAdminister(appUser)));
    }
}

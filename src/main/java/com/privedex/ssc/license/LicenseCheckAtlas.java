/*
 * Reads the plugin license from the Atlassian license manager again on every call and derives its
 * presence, validity, evaluation status and type. When no license is defined, getPluginLicense
 * returns null, and isValid, isTrial and isLicensed treat that as false.
 */
package com.privedex.ssc.license;

import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.privedex.ssc.springbase.ClassManager;

/**
 * <p>
 * Checks the plugin license provided by the Atlassian license manager.
 *
 *
 */
public class LicenseCheckAtlas {

    public PluginLicense getPluginLicense() {

        if (ClassManager.getLicenseManager().getLicense().isDefined()) {
            return (PluginLicense) ClassManager.getLicenseManager().getLicense().get();
        }
        return null;
    }

    public boolean isValid() {

        PluginLicense pluginLicense = getPluginLicense();
        // A license counts as valid when it exists and reports no error.
        return pluginLicense != null && !pluginLicense.getError().isDefined();
    }

    public boolean isTrial() {

        PluginLicense pluginLicense = getPluginLicense();
        return pluginLicense != null && pluginLicense.isEvaluation();
    }

    public boolean isLicensed() {

        return getPluginLicense() != null;
    }

    public LicenseType getLicenseType() {

        PluginLicense pluginLicense = getPluginLicense();
        // Callers must first confirm isLicensed, since pluginLicense is null when no license is
        // defined.
        return pluginLicense.getLicenseType();

    }


}

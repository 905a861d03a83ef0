/*
 * Saves a submitted license key of at least ten characters, removes the numbered license key
 * properties, resets the license cache, and adds an extra error if the new license does not
 * validate.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.servlet.ServletRestUtils;
import com.privedex.ssc.springbase.ClassManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that stores a new license key.
 */
@SuppressWarnings("WeakerAccess")
public class UploadLicense extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {

        // Prefixing "" turns a missing parameter into the four-character text "null". So the null
        // test never fails, and a missing key is refused by the length check instead.
        String licenseKey = "" + req.getParameter("searchrequest.licensekey");
        if (licenseKey != null && licenseKey.length() >= 10) {
            // Remove numbered license key properties
            for (int i = 0; i < 100; i++) {
                if (servletRestUtils.p().containsKey("searchrequest.licensekey" + i)) {
                    servletRestUtils.p().remove("searchrequest.licensekey" + i);
                } else {
                    break;
                }
            }
            servletRestUtils.p().update("searchrequest.licensekey", licenseKey);
            servletRestUtils.p().store();

            LicenseCheck.reset();
            addMessage(new MessageItem("New license key added", MessageItem.SEVERITY_SUCCESS));
            // When validation fails, the new key stays stored and the success message remains,
            // with the error added after it.
            if (!ClassManager.getLicenseCheck().isValidLicense()) {
                addMessage(new MessageItem("License is not valid!", MessageItem.SEVERITY_ERROR));
            }
            return;
        }
        addMessage(new MessageItem("New license key was not uploaded", MessageItem.SEVERITY_ERROR));
    }
}

/*
 * Rebuilds the property storage, resets the license cache on this node, and then asks the other
 * cluster nodes to rebuild.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.jira.lifecycle.ClusterMessaging;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that rebuilds the add-on cache.
 */
@SuppressWarnings("WeakerAccess")
public class FlushStorage extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {

        servletRestUtils.p().reBuild();
        // FlushStorage license cache on this node
        LicenseCheck.reset();
        // Tell other servers to flush caches
        try {
            ClusterMessaging.sendClusterReBuildMessage();
        } catch (Exception e) {
            // A failure to send the cluster message becomes an error message but does not stop the
            // action, so the success message below is added in both cases.
            addMessage(new MessageItem(e.getMessage(), MessageItem.SEVERITY_ERROR));
        }
        addMessage(new MessageItem("Add-on cache flushed.", MessageItem.SEVERITY_SUCCESS));
    }
}

/*
 * Replaces the searchrequest.non_visible_fields property with the submitted values joined by
 * semicolons, stores it and reports success.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that stores the list of non-visible fields.
 */
@SuppressWarnings("WeakerAccess")
public class EditHiddenFields extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {

        String[] values = req.getParameterValues("searchrequest.non_visible_fields");

        // Each value is followed by ";", so the values "a" and "b" give "a;b;". With no values the
        // property is set to an empty string, which clears the list instead of keeping the old
        // one.
        String value = "";
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                value += values[i] + ";";
            }
        }
        servletRestUtils.p().update("searchrequest.non_visible_fields", value);
        servletRestUtils.p().store();
        addMessage(new MessageItem("Fields updated", MessageItem.SEVERITY_SUCCESS));
    }
}

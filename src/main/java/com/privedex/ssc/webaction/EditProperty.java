/*
 * Overwrites the property named by propertyName with propertyValue, stores it and reports success.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that updates a property.
 */
@SuppressWarnings("WeakerAccess")
public class EditProperty extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {

        String name = req.getParameter("propertyName");
        String value = req.getParameter("propertyValue");
        // Neither parameter is checked before update, so both are passed exactly as the request
        // gives them, including null for a missing parameter.
        servletRestUtils.p().update(name, value);
        servletRestUtils.p().store();
        addMessage(new MessageItem("Property updated", MessageItem.SEVERITY_SUCCESS));
    }
}

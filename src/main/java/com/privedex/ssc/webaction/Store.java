/*
 * Copies every request parameter into the properties under its own name, then stores once after
 * the loop. No message is added.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Enumeration;

/**
 * Web action that stores every request parameter as a property.
 */
public class Store extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String key = names.nextElement();
            // getParameter returns only the first value of a multi-valued parameter, so any later
            // values are not stored.
            if (req.getParameter(key) != null) {
                servletRestUtils.p().update(key, req.getParameter(key));
            }
        }
        servletRestUtils.p().store();
    }
}

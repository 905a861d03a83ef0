/*
 * The doAction body is empty, so this action changes nothing and adds no messages, and hasMessages
 * returns false for the caller.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that does nothing.
 */
@SuppressWarnings("WeakerAccess")
public class EmptyAction extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
    }
}

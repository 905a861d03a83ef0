/*
 * Clears all custom settings only when the resetall parameter equals "resetall" ignoring case, so
 * "ResetAll" also works. Any other value, or a missing one, adds an error message telling the user
 * what to type.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that removes all custom settings after confirmation.
 */
@SuppressWarnings("WeakerAccess")
public class ResetAll extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        // The null check comes first, so a missing parameter reaches the else branch instead of
        // throwing.
        if (req.getParameter("resetall") != null &&
                req.getParameter("resetall").equalsIgnoreCase("resetall")) {
            servletRestUtils.p().reset();
            addMessage(new MessageItem("All custom settings has been removed.", MessageItem.SEVERITY_SUCCESS));
        } else {
            addMessage(new MessageItem("To remove custom setting you must type in <i>resetall</i> in the text field, and then submit the form.", MessageItem.SEVERITY_ERROR));
        }
    }
}

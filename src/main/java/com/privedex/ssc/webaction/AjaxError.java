/*
 * Reports each "error" request parameter as an error message with HTML escaped. When no such
 * parameter exists, it adds a single generic error message instead.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that reports errors passed in the request.
 */
@SuppressWarnings("WeakerAccess")
public class AjaxError extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        // getParameterValues returns null when the parameter is absent. When it is present, one
        // message is added per value.
        if (req.getParameterValues("error") != null) {
            for (String s : req.getParameterValues("error")) {
                addMessage(new MessageItem(escapeHtml(s), MessageItem.SEVERITY_ERROR));
            }
        } else {
            addMessage(new MessageItem("An unspecified error has occured. It is" +
                    " likely that what that any changes in configuration wasn't stored.", MessageItem.SEVERITY_ERROR));
        }
    }

    /**
     * Replaces each of < > & " ' with its entity, so "<b>" becomes "&lt;b&gt;". Null is returned
     * unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Deletes the property named by propertyName, stores the change and reports success with the name
 * shown in italics.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that removes a property.
 */
@SuppressWarnings("WeakerAccess")
public class RemoveProperty extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        String name = req.getParameter("propertyName");
        // No prefix or null check comes before remove, so the name is used exactly as the request
        // sends it.
        servletRestUtils.p().remove(name);
        servletRestUtils.p().store();
        // The name is escaped because the message contains markup, so a name like "<x>" is shown
        // as text. A null name appears as "null".
        addMessage(new MessageItem("Property <i>" + escapeHtml(name) + "</i> removed", MessageItem.SEVERITY_SUCCESS));
    }

    /**
     * Replaces the five HTML special characters, so "a&b" becomes "a&amp;b". Null is returned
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

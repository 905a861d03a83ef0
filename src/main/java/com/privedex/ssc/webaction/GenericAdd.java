/*
 * Adds an entry to the list property named by property_name and records its display name under
 * "searchrequest.name." plus the new key, then stores both changes together.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that adds a new named item to a property list.
 */
@SuppressWarnings("WeakerAccess")
public class GenericAdd extends WebAction {
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        String propertyName = req.getParameter("property_name");
        String prefix = req.getParameter("prefix");
        String name = req.getParameter("name");
        // For example, prefix "pc" and name "Team" give "pc_Team_" followed by the current
        // millisecond count. The timestamp keeps two items with the same name apart unless both
        // are added in the same millisecond. A name containing "_" adds more separators, and a
        // null parameter appears as "null".
        String key = prefix + "_" + name + "_" + System.currentTimeMillis(); // key has three parts
        servletRestUtils.p().add(propertyName, key);

        // This same key links the list entry to its name property, and GenericDelete later removes
        // the properties ending in "." plus that key.
        servletRestUtils.p().update("searchrequest.name." + key, name);
        servletRestUtils.p().store();
        addMessage(new MessageItem("A new preset was added with name: " + escapeHtml(name), MessageItem.SEVERITY_SUCCESS));
    }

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

/*
 * Adds one property taken from the propertyName and propertyValue request parameters, stores it
 * and reports success. When the input is rejected, it throws a MessageException whose text shows
 * both values with HTML escaped.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that adds a new property.
 */
@SuppressWarnings("WeakerAccess")
public class AddProperty extends WebAction {

    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        // For safety, the name of the property must start with: searchrequest.*
        String name = req.getParameter("propertyName");
        String value = req.getParameter("propertyValue");
        // Both parameters must be present, and the name must begin with "searchrequest." followed
        // by at least one more character. For example, "searchrequest.x" passes, while
        // "searchrequest." and "other.x" are refused. An empty value is accepted.
        if (name != null && value != null && name.startsWith("searchrequest.") && !name.equals("searchrequest.")) {
            servletRestUtils.p().update(name, value);
            servletRestUtils.p().store();
            addMessage(new MessageItem("New property added", MessageItem.SEVERITY_SUCCESS));
            return;
        }
        // Either value may be null here. escapeHtml returns null unchanged and concatenation turns
        // it into the text "null".
        throw new MessageException(new MessageItem("New property with key=<i>" + escapeHtml(name) + "</i> and value=<i>" + escapeHtml(value) + "</i> was not added", MessageItem.SEVERITY_ERROR));
    }

    /**
     * Replaces the five HTML special characters, so "a<b" becomes "a&lt;b". Null is returned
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

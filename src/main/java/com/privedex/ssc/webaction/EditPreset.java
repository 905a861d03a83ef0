/*
 * Saves a column preset identified by the key parameter. The field list goes under the prefix that
 * ColumnLayoutHelper.getColumnOrderIDs reads with the same key, and the name goes under
 * "searchrequest.name." plus the key. Both updates are stored together, and the success message
 * shows the escaped name.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that updates the name and fields of a column preset.
 */
@SuppressWarnings("WeakerAccess")
public class EditPreset extends WebAction {

    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        String name = req.getParameter("name");
        String key = req.getParameter("key");
        String[] fields = req.getParameterValues("newfields");
        // Every field is followed by ";", so ["summary","status"] gives "summary;status;". When no
        // fields are sent, the result is an empty string.
        String fieldIds = "";
        if (fields != null && fields.length > 0) {
            for (int i = 0; i < fields.length; i++) {
                fieldIds += fields[i] + ";";
            }
        }
        // If the key parameter is missing, it concatenates as "null", so both properties are
        // written under the suffix "null".
        servletRestUtils.p().update("searchrequest.presetcolumns.fields." + key, fieldIds);
        servletRestUtils.p().update("searchrequest.name." + key, name);
        servletRestUtils.p().store();
        addMessage(new MessageItem("The preset with name [ "
                + escapeHtml(name) + " ] was updated.", MessageItem.SEVERITY_SUCCESS));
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

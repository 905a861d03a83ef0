package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Web action that removes an item from a property list.
 */
@SuppressWarnings("WeakerAccess")
public class GenericDelete extends WebAction {
    /**
     * The list entry is removed, and with it every property whose name ends with "." and the key,
     * such as its "searchrequest.name." and preset field properties.
     */
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        String propertyName = req.getParameter("property_name");
        String key = req.getParameter("key");
        servletRestUtils.p().removeAll(propertyName, key);
        servletRestUtils.p().store();
        addMessage(new MessageItem("Item was removed.", MessageItem.SEVERITY_SUCCESS));
    }
}

/*
 * Base for the web actions that collects the messages an action adds while it runs, each wrapped
 * as a MessageException. The caller then checks hasMessages and reads getMessages. Each instance
 * gets its own list, so messages build up over the life of one action object.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for web actions that collects their messages.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class WebAction implements WebActionListener {
    protected HttpServletRequest req;
    protected HttpServletResponse res;

    // Both addMessage forms store into this list in call order.
    private final List<MessageException> messageExceptions;

    public WebAction() {
        this.messageExceptions = new ArrayList<MessageException>();
    }

    public void addMessage(MessageException messageException) {
        this.messageExceptions.add(messageException);
    }

    @Override
    public boolean hasMessages() {
        return !this.messageExceptions.isEmpty();
    }

    @Override
    public List<MessageException> getMessages() {
        // The field itself is returned, not a copy, so a caller that changes it changes this
        // action's messages.
        return this.messageExceptions;
    }

    public void addMessage(MessageItem messageItem) {
        this.messageExceptions.add(new MessageException(messageItem));
    }

    public String getParameter(HttpServletRequest req, String key) {
        return req.getParameter(key);
    }
}

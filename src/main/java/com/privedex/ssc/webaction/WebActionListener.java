package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * WebActionListener for the extension's web actions.
 */
public interface WebActionListener {

    /**
     * Perform the action for the request.
     *
     * @param req                   HttpServletRequest
     * @param res                   HttpServletResponse
     * @param servletRestUtils      configuration
     * @throws MessageException     error message
     */
    void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils) throws MessageException;

    /**
     * Return false if no message.
     *
     * @return hasMessages
     */
    boolean hasMessages();

    /**
     * Get a list of messages as MessageException.
     *
     * @return messages
     */
    List<MessageException> getMessages();
}

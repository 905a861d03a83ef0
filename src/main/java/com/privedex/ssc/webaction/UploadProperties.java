/*
 * Restores properties from the restore_properties text, parsing it as XML properties or else as
 * key=value lines, then merges or replaces them according to the how parameter. Read failures are
 * logged and raised as a MessageException. An unrecognised how value only adds an error message
 * and stores nothing.
 */
package com.privedex.ssc.webaction;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.servlet.ServletRestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web action that restores properties from uploaded text.
 */
@SuppressWarnings("WeakerAccess")
public class UploadProperties extends WebAction {
    private static final Logger log = LoggerFactory.getLogger(UploadProperties.class);

    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res, ServletRestUtils servletRestUtils)
            throws MessageException {
        // A missing parameter becomes the text "null". That text fails XML parsing and then loads
        // as a single key "null" with an empty value.
        String propertiesString = "" + req.getParameter("restore_properties");
        // The reset runs before parsing, so it happens even when the upload is refused.
        LicenseCheck.reset();
        try {
            Properties properties = new Properties();
            try {
                // XML format is tried first, as UTF-8 like its declaration. On
                // InvalidPropertiesFormatException the text is read as key=value lines.
                properties.loadFromXML(new ByteArrayInputStream(propertiesString.getBytes(StandardCharsets.UTF_8))); // XML format
            } catch (InvalidPropertiesFormatException e) {
                // Properties.load reads characters directly from the StringReader, so no charset
                // applies on this path.
                properties.load(new StringReader(propertiesString)); // Simple format
            }
            if ("append".equals(req.getParameter("how"))) {
                // putAll overwrites the keys the upload shares and keeps the rest. For example,
                // current a=1,b=2 and an upload of b=3 give a=1,b=3.
                servletRestUtils.p().getProperties().putAll(properties);
                servletRestUtils.p().store();
                addMessage(new MessageItem("Properties was uploaded and added. Identical property keys was overwritten the new paired value.", MessageItem.SEVERITY_SUCCESS));
            } else if ("reset".equals(req.getParameter("how"))) {
                // setProperties takes the uploaded set as a whole, whereas the append branch
                // merges.
                servletRestUtils.p().setProperties(properties);
                servletRestUtils.p().store();
                addMessage(new MessageItem("Properties was uploaded and previous content was cleared.", MessageItem.SEVERITY_SUCCESS));
            } else {
                // Only "append" and "reset" match, with case counted. A missing how parameter also
                // ends up here.
                addMessage(new MessageItem("Properties was not uploaded. The restore method was not selected.", MessageItem.SEVERITY_ERROR));
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new MessageException(new MessageItem("Properties was not uploaded.", MessageItem.SEVERITY_ERROR));
        }
    }
}

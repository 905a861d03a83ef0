/*
 * Serves admin configuration pages as plain text under /configure, and all three endpoints
 * (linkget, webactionget, webactionpost) delegate to one service method. That method checks that
 * the remote user is an admin or system admin, lets ServletRestUtils build a template context and
 * run the requested action on it, then renders the configuration template chosen for the request.
 * Failures become 200 responses: authorization failures carry the AuthException message, and
 * rendering or I/O failures carry the stack trace text.
 */
package com.privedex.ssc.rest;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.templaterenderer.RenderingException;
import com.privedex.ssc.rest.admin.AuthException;
import com.privedex.ssc.servlet.ServletRestUtils;
import com.privedex.ssc.springbase.ClassManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serve web action admin pages
 */
@Path("/configure")
@Produces({MediaType.APPLICATION_JSON})
public class RestResourceConfiguration {

    private static final Logger log = LoggerFactory.getLogger(RestResourceConfiguration.class);

    public RestResourceConfiguration() {
    }

    @GET
    @Path("linkget")
    @Produces(MediaType.TEXT_PLAIN)
    public Response linkGet(@Context final HttpServletRequest request, @Context HttpServletResponse response) {
        return service(request, response);
    }

    public Response service(@Context final HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            // The check comes before any request parameters are logged or actions run, so
            // non-admins cause no side effects.
            if (isNotAdmin(request)) {
                throw new AuthException();
            }

            final ServletRestUtils servletRestUtils = new ServletRestUtils();

            // TreeMap sorts parameter names so debug output has a stable order.
            log.debug("All reguest values: " + new TreeMap<>(request.getParameterMap()).toString());
            log.debug("WebAction values: " + Arrays.toString(request.getParameterValues("webactionname")));

            Map<String, Object> templateContext = servletRestUtils.templateContext(request, response);
            // The action runs on the same context map that is rendered next, so the template sees
            // the context as it stands after the action.
            servletRestUtils.doAction(request, response, templateContext);

            // Produce output
            Writer writer = new StringWriter();
            ClassManager.getTemplateRenderer().render(servletRestUtils.getConfigurationFile(request), templateContext, writer);
            return Response.ok(writer.toString()).build();

        } catch (RenderingException | IOException e) {
            log.error(e.getMessage(), e);
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // The full stack trace becomes the response body, so errors show up on the page
            // instead of only in the log.
            e.printStackTrace(printWriter);
            return Response.ok(writer.toString()).build();
        } catch (AuthException e) {
            return Response.ok(e.getMessage()).build();
        }
    }

    @GET
    @Path("webactionget")
    @Produces(MediaType.TEXT_PLAIN)
    public Response webActionGet(@Context final HttpServletRequest request, @Context HttpServletResponse response) {
        return service(request, response);
    }

    @POST
    @Path("webactionpost")
    @Produces(MediaType.TEXT_PLAIN)
    public Response webActionPost(@Context final HttpServletRequest request, @Context HttpServletResponse response) {
        return service(request, response);
    }

    private boolean isNotAdmin(HttpServletRequest request) {
        return !hasAdminPermission(request);
    }

    private boolean hasAdminPermission(HttpServletRequest request) {
        UserKey userKey = ClassManager.getUserManagerSal().getRemoteUserKey(request);
        // Requests without an authenticated user have no key and are treated as non-admin.
        if (userKey == null) {
            return false;
        }

        // Either a system admin or an ordinary admin is enough.
        return ClassManager.getUserManagerSal().isSystemAdmin(userKey) || ClassManager.getUserManagerSal().isAdmin(userKey);
    }

}

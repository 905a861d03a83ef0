/*
 * Serves the plugin's admin page, starting each request with a check for a logged-in user.
 * Anonymous callers are redirected to the login page with a link back to the requested URL, and
 * users who are neither system admins nor admins get the not-admin template. Admins have any
 * requested web actions run before the admin template is rendered with the shared context. Context
 * building, action handling and template paths are delegated to one ServletRestUtils per servlet.
 */
package com.privedex.ssc.servlet;

import com.atlassian.sal.api.user.UserKey;
import com.privedex.ssc.springbase.ClassManager;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminServlet extends HttpServlet {

	private final static Logger 		log = LoggerFactory
			.getLogger(AdminServlet.class);

	/**
	 * Plugin key that ServletRestUtils uses to look up pluginVersion and exposes to templates as
	 * both pluginkey and pluginKey.
	 */
	public static String PLUGIN_KEY="com.ja.jira.plugin.searchrequest" ;


	private static final long serialVersionUID = -5974521212015176677L;

	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	public static final String STORE = "store";
	
	
	private final ServletRestUtils servletRestUtils;
	
	public AdminServlet() {
		log.debug("AdminServlet initiated");
		servletRestUtils = new ServletRestUtils();
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		UserKey userKey = ClassManager.getUserManagerSal().getRemoteUserKey();
		// The context is built before the login check, so it is assembled even for requests that
		// are then redirected.
		Map<String, Object> templateContext = servletRestUtils.templateContext(request, response);
		//Failed login redirect to login
		if (userKey == null) {
			redirectToLogin(request, response);
			return;
		}
		
		//ensure is admin
		if(!ClassManager.getUserManagerSal().isSystemAdmin(
				userKey)
				&& !ClassManager.getUserManagerSal().isAdmin(userKey)) {
			response.setContentType("text/html;charset=utf-8");
			ClassManager.getTemplateRenderer().render(servletRestUtils.getConfigurationNotAdminFile(), new HashMap<String, Object>(), response.getWriter());
			return;
		}else {
			// Actions run before rendering so that messages they leave under messageresponse in
			// templateContext reach admin.vm.
			servletRestUtils.doAction(request, response, templateContext);
			response.setContentType("text/html;charset=utf-8");
			ClassManager.getTemplateRenderer().render(servletRestUtils.getConfigurationAdminFile(), templateContext, response.getWriter());
		}
	}

	private URI getUri(HttpServletRequest request) {
		// Rebuilds the full URL with its query string, so .../adminservlet with file=x.vm becomes
		// .../adminservlet?file=x.vm, which is passed to the login URI provider as the return
		// address.
		StringBuffer builder = request.getRequestURL();
		if (request.getQueryString() != null) {
			builder.append("?");
			builder.append(request.getQueryString());
		}
		return URI.create(builder.toString());
	}

	private void redirectToLogin(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.sendRedirect(ClassManager.getLoginUriProvider()
				.getLoginUri(getUri(request)).toASCIIString());
	}
}

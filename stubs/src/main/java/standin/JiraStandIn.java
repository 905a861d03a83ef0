// Stand-in for Jira: the host that starts the plugin the way Jira would. It reads the settings, offers the
// host services in the stand-in OSGi registry and as beans of a parent Spring context, loads the plugin's
// Spring context as its child, enables the plugin and serves it with Jetty on 127.0.0.1.
package standin;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.search.managers.SearchHandlerManager;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.jira.web.component.TableLayoutUtils;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.privedex.ssc.servlet.AdminServlet;

import io.atlassian.fugue.Option;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Element;

public class JiraStandIn {
	private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

	private final ClassPathXmlApplicationContext pluginContext;
	private final Server server;

	/**
	 * The stand-in OSGi registry: the host service of that type, or null.
	 */
	public static <T> T service(Class<T> type) {
		// Looks up by the exact class a service was put under, so asking by a supertype or
		// interface gives null, unlike OSGi, which finds services by interface; hence the licence
		// lambda is put under PluginLicenseManager itself.
		return type.cast(services.get(type));
	}

	public static void main(String[] args) throws Exception {
		JiraStandIn host = new JiraStandIn(Settings.load(args.length > 0 ? args[0] : "stubs/jira-standin.properties"));
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		host.server.join();
	}

	public JiraStandIn(Settings settings) throws Exception {
		String baseUrl = settings.getProperty("baseurl");
		JiraAuthenticationContext authenticationContext = new JiraAuthenticationContext();
		FieldManager fieldManager = new FieldManager(settings);
		JqlQueryParser jqlQueryParser = new JqlQueryParser();
		EventPublisher eventPublisher = new EventPublisher();
		Plugin plugin = readDescriptor();
		for (Object service : List.of(authenticationContext, fieldManager, jqlQueryParser, eventPublisher,
				new com.atlassian.sal.api.ApplicationProperties(baseUrl, settings.getProperty("version")),
				new ApplicationProperties(), new UserManager(authenticationContext, settings),
				new com.atlassian.jira.user.util.UserManager(), new GlobalPermissionManager(settings),
				new LoginUriProvider(baseUrl), new I18nHelper(), new I18nResolver(), new JiraPropertySetFactory(),
				new PluginAccessor(plugin), new SchedulerService(), new ClusterMessagingService(),
				new ColumnLayoutManager(settings, fieldManager), new CustomFieldManager(fieldManager),
				new SearchHandlerManager(fieldManager), new TableLayoutUtils(fieldManager),
				new FieldLayoutManager(settings), new SearchRequestService(settings), new SearchService(jqlQueryParser),
				new TemplateRenderer(), new FieldScreenManager(), new JiraLicenseService(), new OptionsManager(),
				new PermissionManager(), new ProjectManager(), new ProjectRoleManager(), new SearchRequestManager(),
				new VelocityRequestContextFactory(), new VersionManager()))
			services.put(service.getClass(), service);
		// The licence server stand-in: never a licence.
		PluginLicenseManager licenseManager = () -> Option.none();
		services.put(PluginLicenseManager.class, licenseManager);

		GenericApplicationContext host = new GenericApplicationContext();
		services.forEach((type, service) -> host.getBeanFactory().registerSingleton(type.getName(), service));
		host.refresh();
		// The plugin's beans see each host service as a singleton of the parent context named by
		// its class name, rather than through OSGi imports.
		pluginContext = new ClassPathXmlApplicationContext(new String[] {"META-INF/spring/plugin-context.xml"}, host);

		eventPublisher.publish(new PluginEnabledEvent(plugin));
		pluginContext.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStart);

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.parseInt(settings.getProperty("port")));
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		Filter basicAuth = (request, response, chain) -> {
			// Read before any servlet takes the body as a stream, as Jira's own filters do, so that form posts
			// reach the REST resources' parameters too.
			request.getParameterMap();
			// Each request is logged in only from its own Basic header, with no session, and the
			// user is cleared when the request ends.
			authenticationContext.setLoggedInUser(user(settings, ((HttpServletRequest) request).getHeader("Authorization")));
			try {
				chain.doFilter(request, response);
			} finally {
				authenticationContext.setLoggedInUser(null);
			}
		};
		context.addFilter(new FilterHolder(basicAuth), "/*", EnumSet.of(DispatcherType.REQUEST));
		// The servlet and REST resources are created here, by new and by Jersey package scanning,
		// not from the plugin's Spring context or its module descriptors as in Jira.
		context.addServlet(new ServletHolder(new AdminServlet()), "/plugins/servlet/adminservlet");
		context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig().packages("com.privedex.ssc.rest")
				.register(JacksonFeature.class))), "/rest/searchrequest/1.0/*");
		context.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// There is no login form: an anonymous request gets a Basic challenge, and a
				// logged-in one is redirected to os_destination or the base URL.
				if (!authenticationContext.isLoggedInUser()) {
					response.setHeader("WWW-Authenticate", "Basic realm=\"Jira\"");
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				} else {
					String destination = request.getParameter("os_destination");
					response.sendRedirect(destination != null ? destination : baseUrl);
				}
			}
		}), "/login.jsp");
		server.setHandler(context);
		server.start();
	}

	/**
	 * Closes the plugin's context, so that it unregisters what its launch registered, and stops serving.
	 */
	public void stop() {
		pluginContext.close();
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The user whose HTTP Basic credentials match user.<name>=<password>,<role>; null for none or wrong ones.
	 */
	private static ApplicationUser user(Settings settings, String authorization) {
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8).split(":", 2);
		List<String> user = settings.list("user." + credentials[0]);
		return credentials.length == 2 && !user.isEmpty() && user.get(0).equals(credentials[1])
				? new ApplicationUser(credentials[0]) : null;
	}

	/**
	 * The plugin as its descriptor names it, installed now.
	 */
	private static Plugin readDescriptor() throws Exception {
		try (InputStream in = JiraStandIn.class.getResourceAsStream("/atlassian-plugin.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			String version = root.getElementsByTagName("version").item(0).getTextContent().trim();
			return new Plugin(root.getAttribute("key"), new PluginInformation(version), new Date());
		}
	}
}

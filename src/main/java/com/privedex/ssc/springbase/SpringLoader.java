/*
 * Supplies Jira, SAL and plugin services to static callers: nearly every static getter passes its
 * return type to OsgiServices.importOsgiService and returns what comes back. Nothing is cached, so
 * each call repeats the import; ClassManager calls some of these getters on first use and keeps
 * the results itself. The class is a Spring configuration that pulls in the module factory and
 * plugin accessor beans. Its constructor only records the instance, so hasInstance shows whether
 * Spring has built it. getMethodsStatus calls every static getter by reflection to report what
 * each lookup gives.
 */
package com.privedex.ssc.springbase;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.properties.IssuePropertyService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.history.DateTimeFieldChangeLogHelper;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.jql.util.JqlStringSupport;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.ModuleFactoryBean;
import com.atlassian.plugins.osgi.javaconfig.configs.beans.PluginAccessorBean;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ModuleFactoryBean.class, PluginAccessorBean.class})
public class SpringLoader {
	private final static Logger log = LoggerFactory.getLogger(SpringLoader.class);
	// Set by the constructor when Spring builds this configuration; none of the service getters
	// read it.
	private static SpringLoader instance;

	// The only service getter not using OsgiServices: it returns Jira's own ApplicationProperties
	// from ComponentAccessor, a different type from the SAL one returned by
	// getApplicationPropertiesSal.
	public static ApplicationProperties getApplicationPropertiesConfig() {
		return ComponentAccessor.getApplicationProperties();
	}

	// SAL ApplicationProperties; ClassManager.getApplicationProperties caches the result of this
	// call.
	public static com.atlassian.sal.api.ApplicationProperties getApplicationPropertiesSal() {
		return OsgiServices.importOsgiService(com.atlassian.sal.api.ApplicationProperties.class);
	}

	// ClassManager receives this service through its constructor; this getter does a separate
	// import each time it is called.
	public static JiraAuthenticationContext getAuthenticationContext() {
		return OsgiServices.importOsgiService(JiraAuthenticationContext.class);
	}

	public static ClusterMessagingService getClusterMessagingService() {
		return OsgiServices.importOsgiService(ClusterMessagingService.class);
	}

	public static CommentManager getCommentManager() {
		return OsgiServices.importOsgiService(CommentManager.class);
	}

	public static CustomFieldManager getCustomFieldManager() {
		return OsgiServices.importOsgiService(CustomFieldManager.class);
	}

	public static CustomFieldValuePersister getCustomFieldValuePersister() {
		return OsgiServices.importOsgiService(CustomFieldValuePersister.class);
	}

	public static DateTimeFieldChangeLogHelper getDateTimeFieldChangeLogHelper() {
		return OsgiServices.importOsgiService(DateTimeFieldChangeLogHelper.class);
	}

	public static DateTimeFormatter getDateTimeFormatter() {
		return OsgiServices.importOsgiService(DateTimeFormatter.class);
	}

	public static DateTimeFormatterFactory getDateTimeFormatterFactory() {
		return OsgiServices.importOsgiService(DateTimeFormatterFactory.class);
	}

	public static DoubleConverter getDoubleConverter() {
		return OsgiServices.importOsgiService(DoubleConverter.class);
	}

	public static EventPublisher getEventPublisher() {
		return OsgiServices.importOsgiService(EventPublisher.class);
	}

	public static FieldManager getFieldManager() {
		return OsgiServices.importOsgiService(FieldManager.class);
	}

	public static GenericConfigManager getGenericConfigManager() {
		return OsgiServices.importOsgiService(GenericConfigManager.class);
	}

	public static GlobalPermissionManager getGlobalPermissionManager() {
		return OsgiServices.importOsgiService(GlobalPermissionManager.class);
	}

	public static GroupManager getGroupManager() {
		return OsgiServices.importOsgiService(GroupManager.class);
	}

	// Feeds ClassManager.getI18nResolver, which keeps the first non-null result.
	public static I18nResolver getI18nResolver() {
		return OsgiServices.importOsgiService(I18nResolver.class);
	}

	// Null until Spring has built the configuration.
	public static SpringLoader getInstance() {
		return instance;
	}

	public static IssueManager getIssueManager() {
		return OsgiServices.importOsgiService(IssueManager.class);
	}

	public static IssuePropertyService getIssuePropertyService() {
		return OsgiServices.importOsgiService(IssuePropertyService.class);
	}

	public static IssueTypeManager getIssueTypeManager() {
		return OsgiServices.importOsgiService(IssueTypeManager.class);
	}

	// Same type that ClassManager is given as its property set factory; calling this does its own
	// lookup.
	public static JiraPropertySetFactory getJiraPropertySetFactory() {
		return OsgiServices.importOsgiService(JiraPropertySetFactory.class);
	}

	public static JqlQueryParser getJqlQueryParser() {
		return OsgiServices.importOsgiService(JqlQueryParser.class);
	}

	public static JqlStringSupport getJqlStringSupport() {
		return OsgiServices.importOsgiService(JqlStringSupport.class);
	}

	public static ListenerManager getListenerManager() {
		return OsgiServices.importOsgiService(ListenerManager.class);
	}

	public static LocaleManager getLocaleManager() {
		return OsgiServices.importOsgiService(LocaleManager.class);
	}

	public static LoginUriProvider getLoginUriProvider() {
		return OsgiServices.importOsgiService(LoginUriProvider.class);
	}

	public static OptionsManager getOptionsManager() {
		return OsgiServices.importOsgiService(OptionsManager.class);
	}

	public static PermissionManager getPermissionManager() {
		return OsgiServices.importOsgiService(PermissionManager.class);
	}

	public static PluginAccessor getPluginAccessor() {
		return OsgiServices.importOsgiService(PluginAccessor.class);
	}

	// ClassManager.getLicenseManager calls this once and caches the result.
	public static PluginLicenseManager getPluginLicenseManager() {
		return OsgiServices.importOsgiService(PluginLicenseManager.class);
	}

	public static PluginSettingsFactory getPluginSettingsFactory() {
		return OsgiServices.importOsgiService(PluginSettingsFactory.class);
	}

	public static PriorityManager getPriorityManager() {
		return OsgiServices.importOsgiService(PriorityManager.class);
	}

	public static ProjectManager getProjectManager() {
		return OsgiServices.importOsgiService(ProjectManager.class);
	}

	public static ProjectRoleManager getProjectRoleManager() {
		return OsgiServices.importOsgiService(ProjectRoleManager.class);
	}

	public static SchedulerService getSchedulerService() {
		return OsgiServices.importOsgiService(SchedulerService.class);
	}

	public static SearchRequestManager getSearchRequestManager() {
		return OsgiServices.importOsgiService(SearchRequestManager.class);
	}

	public static SearchRequestService getSearchRequestService() {
		return OsgiServices.importOsgiService(SearchRequestService.class);
	}

	public static SearchService getSearchService() {
		return OsgiServices.importOsgiService(SearchService.class);
	}

	public static StatusManager getStatusManager() {
		return OsgiServices.importOsgiService(StatusManager.class);
	}

	// ClassManager.getTemplateRenderer caches this result and calls again only while its field is
	// still null.
	public static TemplateRenderer getTemplateRenderer() {
		return OsgiServices.importOsgiService(TemplateRenderer.class);
	}

	public static TextFieldCharacterLengthValidator getTextFieldCharacterLengthValidator() {
		return OsgiServices.importOsgiService(TextFieldCharacterLengthValidator.class);
	}

	public static TimeZoneManager getTimeZoneManager() {
		return OsgiServices.importOsgiService(TimeZoneManager.class);
	}

	public static TimeZoneService getTimeZoneService() {
		return OsgiServices.importOsgiService(TimeZoneService.class);
	}

	// Jira's UserManager; the SAL UserManager of the same simple name comes from
	// getUserManagerSal, so callers choose between them by return type.
	public static UserManager getUserManager() {
		return OsgiServices.importOsgiService(UserManager.class);
	}

	// Fully qualified because the Jira UserManager is the imported one;
	// ClassManager.getUserManagerSal caches the result.
	public static com.atlassian.sal.api.user.UserManager getUserManagerSal() {
		return OsgiServices.importOsgiService(com.atlassian.sal.api.user.UserManager.class);
	}

	public static UserProjectHistoryManager getUserProjectHistoryManager() {
		return OsgiServices.importOsgiService(UserProjectHistoryManager.class);
	}

	public static VelocityRequestContextFactory getVelocityRequestContextFactory() {
		return OsgiServices.importOsgiService(VelocityRequestContextFactory.class);
	}

	// True once Spring has run the constructor.
	public static boolean hasInstance() {
		return instance!=null;
	}

	// Spring calls this when it builds the configuration; any later construction would replace the
	// stored instance.
	public SpringLoader() {
		instance = this;
	}

	// Same self-check as ClassManager's: for a true flag, a sorted map from each static method
	// name to the string form of its result, or "error: " plus the message; null otherwise. Every
	// static method here takes no arguments, so invoking each with none imports every service
	// listed above.
	public Map<String, String> getMethodsStatus(Boolean active) {
		if ( active != null && active ) {
			Map<String, String> result = new TreeMap<String, String>();
			for (Method method : SpringLoader.class.getDeclaredMethods()) {
				if ( Modifier.isStatic(method.getModifiers()) ) {
					// Placeholder that the try always overwrites; a getter returning null reads
					// "null" through string concatenation.
					result.put(method.getName(), "null");
					method.setAccessible(true);
					try {
						result.put(method.getName(), ""+method.invoke(null));
						// Invokes again for the debug text, so each service is imported twice per
						// sweep.
						log.debug(method.getName()+":"+method.invoke(null));
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						// Recording the failure instead of rethrowing lets the sweep go on to the
						// remaining getters; the entry starts with "error: ".
						result.put(method.getName(), "error: "+e.getMessage());
						log.debug(method.getName()+":"+e.getMessage());
					}
				}
			}
			return result;
		} else {
			return null;
		}
	}

}

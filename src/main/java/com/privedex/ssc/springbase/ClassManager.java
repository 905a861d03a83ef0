/*
 * Holds Jira and plugin services in static fields so that code without Spring injection can reach
 * them through static getters. Spring builds the component through its constructor. The
 * constructor copies the injected services into the statics, records itself as the instance and
 * then calls LifeCycleAwareLauncher.onClassManagerStart, so every injected getter already has its
 * value when the launcher runs. Six services the constructor does not take are fetched from
 * SpringLoader on the first getter call and cached. getMethodsStatus, getNullMethods and status
 * form a self-check that calls every static getter by reflection and reports which ones yield null
 * or fail.
 */
package com.privedex.ssc.springbase;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.search.managers.SearchHandlerManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.jira.web.component.TableLayoutUtils;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.jira.lifecycle.LifeCycleAwareLauncher;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.managers.SSCPluginManager;
import com.privedex.ssc.utils.GadgetURLManager;
import com.privedex.ssc.utils.PermissionValidatorManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The fields are static, so they outlive any one instance: a second construction would overwrite
 * every injected field and the instance reference.
 */
@Component
public class ClassManager {
	private static Logger log = LoggerFactory.getLogger(ClassManager.class);

	/**
	 * Set last in the constructor and null until Spring has built the component, which is what
	 * hasInstance reports.
	 */
	private static ClassManager					instance;
	/**
	 * Not set by the constructor, like i18nResolver, licenseManager, loginUriProvider,
	 * templateRenderer and userManagerSal; each starts null and its getter fills it from
	 * SpringLoader on first use.
	 */
	private static ApplicationProperties		applicationProperties;
	private static JiraAuthenticationContext	authenticationContext;
	private static ClusterMessagingService		clusterMessagingService;
	private static ColumnLayoutManager			columnLayoutManager;
	private static CustomFieldManager			customFieldManager;
	private static FieldManager					fieldManager;
	private static FieldScreenManager			fieldScreenManager;
	private static GlobalPermissionManager		globalPermissionManager;
	private static I18nHelper					i18nHelper;
	private static I18nResolver					i18nResolver;
	private static PluginLicenseManager			licenseManager;
	private static LoginUriProvider				loginUriProvider;
	private static OptionsManager				optionsManager;
	private static PermissionManager			permissionManager;
	private static PluginAccessor				pluginAccessor;
	private static ProjectManager				projectManager;
	private static ProjectRoleManager			projectRoleManager;
	private static JiraPropertySetFactory		propertySetFactory;
	private static SchedulerService				schedulerService;
	private static FieldLayoutManager			fieldLayoutManager;
	private static SearchRequestManager			searchRequestManager;
	private static SearchHandlerManager			searchHandlerManager;
	private static SearchRequestService			searchRequestService;
	private static SearchService				searchService;
	private static TableLayoutUtils				tableLayoutUtils;
	private static TemplateRenderer				templateRenderer;
	private static UserManager					userManager;
	private static com.atlassian.sal.api.user.UserManager	userManagerSal;
	private static VelocityRequestContextFactory velocityRequestContextFactory;
	private static VersionManager				versionManager;

	/**
	 * Spring supplies each service as an argument; the assignments can come in any order, but all
	 * of them must come before the launcher call at the end.
	 */
	public ClassManager(
			I18nHelper i18nHelper,
			JiraAuthenticationContext authenticationContext,
			CustomFieldManager customFieldManager,
			FieldScreenManager fieldScreenManager,
			JiraLicenseService licenseService,
			OptionsManager optionsManager,
			PermissionManager permissionManager,
			ProjectManager projectManager,
			ProjectRoleManager projectRoleManager,
			SearchRequestManager searchRequestManager,
			SearchRequestService searchRequestService,
			SearchService searchService,
			UserManager userManager,
			TableLayoutUtils tableLayoutUtils,
			VelocityRequestContextFactory velocityRequestContextFactory,
			VersionManager versionManager,
			ClusterMessagingService clusterMessagingService,
			ColumnLayoutManager columnLayoutManager,
			FieldManager fieldManager,
			PluginAccessor pluginAccessor,
			GlobalPermissionManager globalPermissionManager,
			JiraPropertySetFactory propertySetFactory,
			SchedulerService schedulerService,
			FieldLayoutManager fieldLayoutManager,
			SearchHandlerManager searchHandlerManager
	) {
		super();
		ClassManager.i18nHelper = i18nHelper;
		ClassManager.authenticationContext = authenticationContext;
		ClassManager.customFieldManager = customFieldManager;
		ClassManager.fieldScreenManager = fieldScreenManager;
		ClassManager.optionsManager = optionsManager;
		ClassManager.permissionManager = permissionManager;
		ClassManager.projectManager = projectManager;
		ClassManager.projectRoleManager = projectRoleManager;
		ClassManager.searchRequestManager = searchRequestManager;
		ClassManager.searchRequestService = searchRequestService;
		ClassManager.searchService = searchService;
		ClassManager.userManager = userManager;
		ClassManager.tableLayoutUtils = tableLayoutUtils;
		ClassManager.velocityRequestContextFactory = velocityRequestContextFactory;
		ClassManager.versionManager = versionManager;
		ClassManager.clusterMessagingService = clusterMessagingService;
		ClassManager.columnLayoutManager = columnLayoutManager;
		ClassManager.fieldManager = fieldManager;
		ClassManager.pluginAccessor = pluginAccessor;
		ClassManager.globalPermissionManager = globalPermissionManager;
		ClassManager.propertySetFactory = propertySetFactory;
		ClassManager.schedulerService = schedulerService;
		ClassManager.fieldLayoutManager = fieldLayoutManager;
		ClassManager.searchHandlerManager = searchHandlerManager;
		// Publishing the instance before the launcher call means getInstance and hasInstance
		// already answer for anything the launcher reaches.
		ClassManager.instance = this;
		LifeCycleAwareLauncher.onClassManagerStart();
	}

	/**
	 * Lazy: the first call asks SpringLoader for the SAL ApplicationProperties and caches it; if
	 * that lookup gives null, the next call tries again because the null check still holds.
	 */
	public static ApplicationProperties getApplicationProperties() {
		if (ClassManager.applicationProperties == null) {
			ClassManager.applicationProperties = SpringLoader.getApplicationPropertiesSal();
		}
		return ClassManager.applicationProperties;
	}

	public static JiraAuthenticationContext getAuthenticationContext() {
		return ClassManager.authenticationContext;
	}

	public static ClusterMessagingService getClusterMessagingService() {
		return ClassManager.clusterMessagingService;
	}

	public static ColumnLayoutManager getColumnLayoutManager() {
		return ClassManager.columnLayoutManager;
	}

	public static CustomFieldManager getCustomFieldManager() {
		return ClassManager.customFieldManager;
	}

	public static FieldLayoutManager getFieldLayoutManager() {
		return ClassManager.fieldLayoutManager;
	}

	public static FieldManager getFieldManager() {
		return ClassManager.fieldManager;
	}

	public static FieldScreenManager getFieldScreenManager() {
		return ClassManager.fieldScreenManager;
	}

	/**
	 * Builds a new GadgetURLManager on each call, bound to the current instance, which is null
	 * before Spring has run the constructor.
	 */
	public static GadgetURLManager getGadgetURLManager() {
		return new GadgetURLManager(ClassManager.instance);
	}

	public static GlobalPermissionManager getGlobalPermissionManager() {
		return ClassManager.globalPermissionManager;
	}

	public static I18nHelper getI18nHelper() {
		return i18nHelper;
	}

	/**
	 * Same lazy pattern: fetched from SpringLoader once, then served from the static field.
	 */
	public static I18nResolver getI18nResolver() {
		if (ClassManager.i18nResolver == null) {
			ClassManager.i18nResolver = SpringLoader.getI18nResolver();
		}
		return ClassManager.i18nResolver;
	}

	public static ClassManager getInstance() {
		return instance;
	}

	/**
	 * Not cached here; each call asks LicenseCheck.getInstance.
	 */
	public static LicenseCheck getLicenseCheck() {
		return LicenseCheck.getInstance();
	}

	public static PluginLicenseManager getLicenseManager() {
		if (ClassManager.licenseManager == null) {
			ClassManager.licenseManager = SpringLoader.getPluginLicenseManager();
		}
		return ClassManager.licenseManager;
	}

	public static LoginUriProvider getLoginUriProvider() {
		if (ClassManager.loginUriProvider == null) {
			ClassManager.loginUriProvider = SpringLoader.getLoginUriProvider();
		}
		return ClassManager.loginUriProvider;
	}

	public static OptionsManager getOptionsManager() {
		return ClassManager.optionsManager;
	}

	public static PermissionManager getPermissionManager() {
		return ClassManager.permissionManager;
	}

	/**
	 * Like getGadgetURLManager and getSSCPluginManager, this returns a fresh object on every call
	 * instead of a stored service.
	 */
	public static PermissionValidatorManager getPermissionValidatorManager() {
		return new PermissionValidatorManager();
	}

	public static PluginAccessor getPluginAccessor() {
		return ClassManager.pluginAccessor;
	}

	public static ProjectManager getProjectManager() {
		return ClassManager.projectManager;
	}

	public static ProjectRoleManager getProjectRoleManager() {
		return ClassManager.projectRoleManager;
	}

	/**
	 * Not cached here; each call delegates to PropertyReader.getInstance.
	 */
	public static PropertyReader getPropertyReader() {
		return PropertyReader.getInstance();
	}

	public static JiraPropertySetFactory getPropertySetFactory() {
		return propertySetFactory;
	}

	public static SchedulerService getSchedulerService() {
		return schedulerService;
	}

	public static SearchHandlerManager getSearchHandlerManager() {
		return searchHandlerManager;
	}

	public static SearchRequestManager getSearchRequestManager() {
		return ClassManager.searchRequestManager;
	}

	public static SearchRequestService getSearchRequestService() {
		return ClassManager.searchRequestService;
	}

	public static SearchService getSearchService() {
		return ClassManager.searchService;
	}

	public static SSCPluginManager getSSCPluginManager() {
		return new SSCPluginManager();
	}

	public static TableLayoutUtils getTableLayoutUtils() {
		return tableLayoutUtils;
	}

	public static TemplateRenderer getTemplateRenderer() {
		if (ClassManager.templateRenderer == null) {
			ClassManager.templateRenderer = SpringLoader.getTemplateRenderer();
		}
		return ClassManager.templateRenderer;
	}

	public static UserManager getUserManager() {
		return ClassManager.userManager;
	}

	/**
	 * Returns the SAL UserManager, a different type from the Jira UserManager of getUserManager;
	 * it is loaded lazily because the constructor does not take it.
	 */
	public static com.atlassian.sal.api.user.UserManager getUserManagerSal() {
		if (ClassManager.userManagerSal == null) {
			ClassManager.userManagerSal = SpringLoader.getUserManagerSal();
		}
		return ClassManager.userManagerSal;
	}

	public static VelocityRequestContextFactory getVelocityRequestContextFactory() {
		return ClassManager.velocityRequestContextFactory;
	}

	public static VersionManager getVersionManager() {
		return ClassManager.versionManager;
	}

	/**
	 * True once the constructor has run; as a no-argument static method it is also part of the
	 * reflective sweep, where it reads "true" or "false" and so is never flagged.
	 */
	public static boolean hasInstance() {
		return instance!=null;
	}

	/**
	 * Returns true after LicenseCheck.reset so callers, including the reflective sweep, get a
	 * value rather than void.
	 */
	public static Boolean resetLicenseCheck() {
		LicenseCheck.reset();
		return true;
	}

	/**
	 * For a true flag, returns a sorted map from each static method name to the string form of its
	 * result, or "error: " plus the exception message; false or null gives null. The sweep also
	 * calls resetLicenseCheck, the lazy getters and the factory getters, so a status check resets
	 * the license check, fills the caches and builds throwaway objects.
	 */
	public Map<String, String> getMethodsStatus(Boolean active) {
		if ( active != null && active ) {
			Map<String, String> result = new TreeMap<String, String>();
			// getDeclaredMethods lists only this class's own methods; the static filter drops the
			// instance methods, and every static method here takes no arguments, so invoke(null)
			// with no arguments fits each one.
			for (Method method : ClassManager.class.getDeclaredMethods()) {
				if ( Modifier.isStatic(method.getModifiers()) ) {
					// Placeholder; a getter that returns null also ends up as "null" through
					// string concatenation, which is the text getNullMethods looks for.
					result.put(method.getName(), "null");
					// Allows private static methods to be invoked as well; the ones declared here
					// are all public.
					method.setAccessible(true);
					try {
						result.put(method.getName(), ""+method.invoke(null));
						// The debug text invokes the method a second time, so factory getters
						// build a second object and resetLicenseCheck runs again.
						log.debug(method.getName()+":"+method.invoke(null));
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						// InvocationTargetException wraps anything the getter itself threw;
						// whatever the message, the entry starts with "error: ", which
						// getNullMethods treats as a failure.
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

	/**
	 * Returns the sorted names whose status is "null" or starts with "error" in any case; for
	 * example, if SpringLoader gave no TemplateRenderer, getTemplateRenderer is listed. Returns
	 * null when the flag is not true.
	 */
	public Collection<String> getNullMethods(Boolean active) {
		if ( active != null && active ) {
			Set<String> result = new TreeSet<String>();
			Map<String, String> statuses = getMethodsStatus(active);
			// An empty or null status map leaves the result empty, which status reads as healthy.
			if ( statuses != null && !statuses.isEmpty() ) {
				String status;
				for (String k : statuses.keySet()) {
					status = statuses.get(k);
					// Every value from getMethodsStatus is a string, so the null test only guards
					// the lookup; toLowerCase lets "Error" or "ERROR" match too.
					if ( status==null || status.equals("null") || status.toLowerCase().startsWith("error") ) {
						result.add(k);
					}
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * True only when the sweep finds no null or failing getter; false for a false or null flag.
	 * Each getNullMethods call reruns the full reflective sweep, so this runs it twice.
	 */
	public boolean status(Boolean active) {
		if ( active != null && active ) {
			return getNullMethods(active)!=null && getNullMethods(active).isEmpty();
		} else {
			return false;
		}
	}

}

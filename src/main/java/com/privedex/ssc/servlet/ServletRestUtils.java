/*
 * Supplies what the admin servlet and its templates need. templateContext builds the shared map
 * the templates read, and doAction runs the web actions a request names and stores their messages
 * in that map. The other methods hand out Jira services obtained from ClassManager, plus parsing
 * and template-path helpers. AdminServlet builds the context first, then for admins calls doAction
 * on the same map, then renders admin.vm from it. The class holds no fields besides its logger.
 */
package com.privedex.ssc.servlet;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.Plugin;
import com.atlassian.sal.api.UrlMode;
import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.managers.SyncManager;
import com.privedex.ssc.rest.Preset;
import com.privedex.ssc.springbase.ClassManager;
import com.privedex.ssc.utils.ColumnLayoutHelper;
import com.privedex.ssc.webaction.WebActionListener;
import com.opensymphony.util.TextUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServletRestUtils {

	private final static Logger 		log = LoggerFactory
			.getLogger(ServletRestUtils.class);
	
	/**
	 * Runs each class named by a webactionname parameter in order, handing it the request, the
	 * response and this helper; action messages and failures are gathered into a MessageException.
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response, Map<String, Object> templateContext) {
		String[] values = getWebActionNames(request);
		log.debug("WebAction values: "+values);
		MessageException messageException = null;
		// getParameterValues returns null when no webactionname parameter was sent, so no action
		// runs.
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				try {
					log.debug("WebAction value: "+values[i]);
					// The value is a simple class name: webactionname=Foo loads
					// com.privedex.ssc.webaction.Foo, built with its no-arg constructor. A class
					// that is not a WebActionListener fails the cast with ClassCastException,
					// which these catches do not handle.
					Class<?> clazz = Class.forName("com.privedex.ssc.webaction."
							+ values[i]);
					log.debug("WebAction identified as: "+clazz);
					WebActionListener actionListener = (WebActionListener) clazz
							.newInstance();
					actionListener.doAction(request, response, this);
					// Each action that reports messages, and each failure caught below, replaces
					// messageException, so only the latest one reaches the template; an action
					// without messages leaves the previous one in place.
					if (actionListener.hasMessages()) {
						messageException = new MessageException();
						for (MessageException tmpMex : actionListener
								.getMessages())
							messageException.add(tmpMex);
					}
				} catch (ClassNotFoundException e) {
					log.error(e.getMessage(), e);
					// Each caught failure is logged and the loop goes on to the next name; an
					// unknown name is reported as BAD_WEBACTION followed by that name.
					messageException = new MessageException(MessageItem.BAD_WEBACTION
							+ " " + values[i]);
				} catch (MessageException e) {
					messageException = new MessageException();
					messageException.add(e);
					log.error(e.getMessage(), e);
				} catch (InstantiationException e) {
					messageException = new MessageException("WebAction could not be instantiated: "+values[i]);
					log.error(e.getMessage(), e);
				} catch (IllegalAccessException e) {
					messageException = new MessageException("WebAction could not be instantiated: "+values[i]);
					log.error(e.getMessage(), e);
				}
			}
		}
		//putMessage
		if(messageException != null && messageException.hasMessages()){
			// Stored only when at least one message exists, so templates see messageresponse only
			// when something was reported.
			templateContext.put("messageresponse", messageException);
		}
	}

	//*************************************************************************
	//* Methods for pico
	//*************************************************************************
	public ClassManager getPicoTransporter() {
		return ClassManager.getInstance();
	}
	
	public PropertyReader getPropertyReader(){
		return ClassManager.getPropertyReader();
	}
	
	/**
	 * Method (overload via shorter code) to access properties readed from db
	 */
	public PropertyReader p(){
		return ClassManager.getPropertyReader();
	}
	
	/**
	 * Gets the SearchService
	 */
	public SearchService getSearchService(){
		return ClassManager.getSearchService();
	}
	
	/**
	 * Prepare a map with all half way common jira templates context elements
	 * to ensure compatibility
	 */
	public Map<String, Object> templateContext(
			HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> templateContext = new HashMap<String, Object>();
		// Both keys point at this helper so templates can call its service and parsing methods
		// under either name.
		templateContext.put("servlet", this);
		templateContext.put("action", this);
		
		// Several objects are stored under two spellings, such as textutils and textUtils or
		// baseUrl and baseurl, so templates using either name resolve.
		templateContext.put("textutils", new TextUtils());
		templateContext.put("textUtils", new TextUtils());

		templateContext.put("request", request);
		templateContext.put("response", response);
			
		templateContext.put("pico", ClassManager.getInstance());
		templateContext.put("cm", ClassManager.getInstance());
		templateContext.put("classManager", ClassManager.getInstance());
		templateContext.put("PicoTransporter.getInstance().getApplicationProperties()", 
				ClassManager.getApplicationProperties());
			
		templateContext.put("baseUrl",
				ClassManager.getApplicationProperties().getBaseUrl(
						UrlMode.ABSOLUTE));			
			
		templateContext.put("baseurl",
				ClassManager.getApplicationProperties().getBaseUrl(
						UrlMode.ABSOLUTE));			
		
		templateContext.put("applicationVersion",
				ClassManager.getApplicationProperties().getVersion());
		
		templateContext.put("pluginkey", AdminServlet.PLUGIN_KEY);
		templateContext.put("pluginKey", AdminServlet.PLUGIN_KEY);
		templateContext.put("i18n", ClassManager.getAuthenticationContext().getI18nHelper());
		templateContext.put("path", "adminservlet");	
		templateContext.put("columnLayoutHelper",
				new ColumnLayoutHelper());
		// A license check that throws MessageException is logged and shown to templates as
		// validlicense false.
		try{
			templateContext.put("validlicense", this.getLicenseCheck().isValidLicense());
		}
		catch(MessageException e){
			templateContext.put("validlicense", false);
			log.error(e.getMessage(),e);
		}
		templateContext.put("p", p());
		templateContext.put("label", templateContext.get("labels"));
		
		// pluginVersion is set only when the plugin, its information and its version are all
		// present; otherwise the key is absent.
		Plugin plugin = ClassManager.getPluginAccessor().getPlugin(AdminServlet.PLUGIN_KEY);

        if(plugin != null && plugin.getPluginInformation() != null
                && plugin.getPluginInformation().getVersion()!= null){
        	templateContext.put("pluginVersion", plugin.getPluginInformation().getVersion());
        }

        //set request param in the context
        //REQUEST TYPE
        if(request.getParameter("type")!=null){
        	// A type that parses as an integer is stored as an Integer, so type=3 gives 3;
        	// anything else, such as type=abc, stays the raw string.
        	Object type = request.getParameter("type");
        	try{
        		type = Integer.valueOf(type.toString());
        	}
        	catch(NumberFormatException e){
        	}
        	templateContext.put("type", type);
        }
        if(request.getParameter("token")!=null){
        	templateContext.put("token", request.getParameter("token"));
        }
		return templateContext;
	}
	
	public JiraAuthenticationContext  getAuthenticationContext(){
		return ClassManager.getAuthenticationContext();
	}
	
	/**
	 * JIRA CUSTOM FIELDS
	 */
	public List<CustomField> getCustomFieldList(){
		return this.getCustomFieldManager().getCustomFieldObjects();
	}
	
	/**
	 * JIRA CUSTOM FIELDS MANAGER
	 */
	public CustomFieldManager  getCustomFieldManager(){
		return ClassManager.getCustomFieldManager();
	}
	
	public String getFile(HttpServletRequest httpServletRequest){
		// Falls back to about.vm when the file parameter is missing or blank, or when it would
		// escape the base directory; otherwise the trimmed value is used.
		String file = httpServletRequest.getParameter("file");
		if(file == null || file.trim().length()==0)
			file = "about.vm";
		else
			file = file.trim();
		if(!staysInsideBase(file))
			file = "about.vm";
		return file;
	}
	
	/**
	 * Rejects absolute paths and any path that climbs above its start. It counts one level per
	 * named segment and minus one per .., ignoring . and empty segments. For example, a/../b goes
	 * 1, 0, 1 and passes, while ../x and a/../../x both reach -1 and fail.
	 */
	private static boolean staysInsideBase(String file){
		if(file.startsWith("/") || file.startsWith("\\"))
			return false;
		int depth = 0;
		for(String part : file.split("[/\\\\]")){
			if(part.equals("..")){
				if(--depth < 0)
					return false;
			}
			else if(part.length() > 0 && !part.equals("."))
				depth++;
		}
		return true;
	}
	
	public String getKey(HttpServletRequest httpServletRequest){
		return getParameter(httpServletRequest,"key");
	}
	
	public LicenseCheck  getLicenseCheck() throws MessageException{
		return ClassManager.getLicenseCheck();
	}
	/**
	 * Reset and return a new LicenseCheck object
	 */
	public LicenseCheck  resetLicenseCheck(){
		ClassManager.resetLicenseCheck();
		return ClassManager.getLicenseCheck();
	}
	
	public OptionsManager  getOptionsManager(){
		return ClassManager.getOptionsManager();
	}
	
	public String getParameter(HttpServletRequest httpServletRequest, String key){
		return httpServletRequest.getParameter(key);
	}
	
	public SearchRequestManager getSearchRequestManager(){
		return ClassManager.getSearchRequestManager();
	}
	
	public SearchRequestService getSearchRequestService(){
		return ClassManager.getSearchRequestService();
	}
	
	public UserManager getUserManager(){
		return ClassManager.getUserManager();
	}
	
	public String[] getWebActionNames(HttpServletRequest httpServletRequest){
		// A repeated parameter, such as webactionname=A&webactionname=B, yields both names, which
		// doAction runs in that order.
		return httpServletRequest.getParameterValues("webactionname");
	}

    public Boolean parseBoolean(String str){
        // Concatenating with an empty string turns null into the text null, which gives false; "
        // True " trims to True and gives true, since Boolean.valueOf ignores case.
        return Boolean.valueOf((""+str).trim());
    }
    
    public Long parseLong(String str){
    	// Returns null instead of throwing when the text is null, not a number, out of long range,
    	// or padded with spaces, since it is not trimmed.
    	try{
    		return Long.valueOf(str);
    	}
    	catch(NumberFormatException e){
    		return null;
    	}
    }
	
	public String resolveTemplatePath(String file){
		return "templates/"+ file;
	}
	
	/**
	 * Gets the preset for the key
	 */
	public Preset getPreset(String key) {    
		return new Preset(key);
	}
	
	/**
	 * Checks if has presets
	 */
	public boolean hasPresets() {    
		// Removing every semicolon and trimming means a value such as "; ;" counts as no presets,
		// while "a;b" counts as having some.
		String property = p().getProperty("searchrequest.presetcolumns.keys");
		if(property == null)
			return false;
		else{
			//clean emtpy ; values
			property = property.replace(";","");
			property = property.trim();
			return property.length()>0;
		}
	}
	
	public SyncManager getSyncManager(){
		// A new SyncManager is built on each call.
		return new SyncManager(ClassManager.getInstance());
	}
	
	public I18nHelper getI8nHelper(){
		return ClassManager.getAuthenticationContext().getI18nHelper();
	}
	
	public String getConfigurationFilePath(){
		return "templates/configuration";
	}
	public String getConfigurationFile(HttpServletRequest httpServletRequest) {
		// Joins the base path with the validated file name, so file=sub/x.vm gives
		// templates/configuration/sub/x.vm and file=../x falls back to
		// templates/configuration/about.vm.
		return getConfigurationFilePath()+"/"+ getFile(httpServletRequest);
	}
	public String getConfigurationAdminFile() {
		return getConfigurationFilePath()+"/admin.vm";
	}
	
	public String getConfigurationNotAdminFile() {
		return getConfigurationFilePath()+"/notadmin.vm";
	}

	public String getConfigurationMessageFile() {
		return getConfigurationFilePath()+"/adminmessaggeresponse.vm";
	}
	
	public String getConfigurationMacrosFile() {
		return getConfigurationFilePath()+"/macros.vm";
	}
}

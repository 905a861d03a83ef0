package com.privedex.ssc;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.springbase.ClassManager;

import io.atlassian.fugue.Option;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.JiraStandIn;
import standin.Settings;

/**
 * Starts the stand-in host once for the test run, on a port of its own, and talks to it over HTTP as
 * the users of its settings.
 */
public final class StandInHost {
	public static final String BASE = "http://127.0.0.1:2995";
	public static final String ADMIN_PAGE = "/plugins/servlet/adminservlet";
	public static final String REST = "/rest/searchrequest/1.0";

	private static final HttpClient client = HttpClient.newHttpClient();

	static {
		try {
			Settings settings = Settings.load("stubs/jira-standin.properties");
			settings.setProperty("port", "2995");
			settings.setProperty("baseurl", "http://localhost:2995");
			// More favourites for the gadget filter search: one starts with "bug", one only contains it, and
			// eleven tasks to pass the limit of ten.
			addFilter(settings, 20000, "Bugs triage");
			addFilter(settings, 20001, "A bug hunt");
			for (int i = 1; i <= 11; i++)
				addFilter(settings, 20001 + i, String.format("Task %02d", i));
			new JiraStandIn(settings);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private StandInHost() {
	}

	private static void addFilter(Settings settings, int id, String name) {
		settings.setProperty("filter." + id + ".name", name);
		settings.setProperty("filter." + id + ".jql", "text ~ \"" + name + "\"");
		settings.setProperty("filter." + id + ".favourites", "sysadmin");
	}

	/**
	 * Starts the host, if not yet, and removes every stored setting.
	 */
	public static void clean() {
		ClassManager.getPropertyReader().reset();
	}

	public static HttpResponse<String> get(String user, String path) throws Exception {
		return send(user, HttpRequest.newBuilder(URI.create(BASE + path)).GET());
	}

	/**
	 * A form post; params are name, value, name, value, ...
	 */
	public static HttpResponse<String> post(String user, String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		return send(user, HttpRequest.newBuilder(URI.create(BASE + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())));
	}

	/**
	 * The admin page after an admin posted one web action to it.
	 */
	public static String adminAction(String... params) throws Exception {
		return post("admin", ADMIN_PAGE, params).body();
	}

	private static HttpResponse<String> send(String user, HttpRequest.Builder request) throws Exception {
		if (user != null)
			request.header("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Hands a UPM licence to the plugin, as the licence manager would; null takes it away again.
	 */
	public static void handInLicence(PluginLicense licence) throws Exception {
		Field field = ClassManager.class.getDeclaredField("licenseManager");
		field.setAccessible(true);
		field.set(null, licence == null ? JiraStandIn.service(PluginLicenseManager.class)
				: (PluginLicenseManager) () -> Option.some(licence));
		LicenseCheck.reset();
	}

	public static PluginLicense licence(boolean evaluation, String error) {
		return new PluginLicense() {
			@Override
			public Option<String> getError() {
				return Option.option(error);
			}

			@Override
			public boolean isEvaluation() {
				return evaluation;
			}

			@Override
			public LicenseType getLicenseType() {
				return LicenseType.COMMERCIAL;
			}
		};
	}
}

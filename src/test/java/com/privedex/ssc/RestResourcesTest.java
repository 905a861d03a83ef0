/*
 * Calls the plugin's REST resources over HTTP as admin, user, sysadmin or anonymous, and checks
 * status codes and exact HTML or JSON bodies. Covers the configure web actions and which template
 * file they render, the preset endpoints from add to delete, filter and JQL validation, and the
 * gadget's search of favourite filters. Tests that need a licence hand one in and take it away in
 * finally, so a failed assertion cannot leave it in place.
 */
package com.privedex.ssc;

import static com.privedex.ssc.StandInHost.REST;
import static com.privedex.ssc.StandInHost.get;
import static com.privedex.ssc.StandInHost.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privedex.ssc.rest.admin.AuthException;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The REST resources: web actions, presets, filters and gadget configuration (jobs 8 to 11).
 */
class RestResourcesTest {

	@BeforeEach
	void clean() {
		StandInHost.clean();
	}

	@Test
	void webActionsRenderTheNamedFileForAdminsOnly() throws Exception {
		assertTrue(get("admin", REST + "/configure/linkget").body().contains("Plugin status"));
		// A plain user gets AuthException.MESSAGE as the whole body instead of the page.
		assertEquals(AuthException.MESSAGE, get("user", REST + "/configure/linkget").body());

		// Error text is escaped in the list item, so "<x>" becomes "&lt;x&gt;".
		String errors = post("admin", REST + "/configure/webactionpost", "webactionname", "AjaxError", "error", "<x>").body();
		assertTrue(errors.contains("<li class=\"error\"><strong>error:</strong> &lt;x&gt;</li>"));
		assertTrue(post("admin", REST + "/configure/webactionpost", "webactionname", "EmptyAction", "file", "notadmin.vm")
				.body().contains("for Jira administrators only"));
		assertTrue(get("admin", REST + "/configure/webactionget?webactionname=NoSuchAction").body()
				.contains("Internal Error: WebActionItem could not be found NoSuchAction"));
	}

	@Test
	void fileParameterStaysInsideTheTemplateFolder() throws Exception {
		// a/../notadmin.vm resolves inside the template folder and renders that template, while a
		// path that leads out, an absolute path or a blank value falls back to the status page.
		assertTrue(get("admin", REST + "/configure/linkget?file=a/../notadmin.vm").body().contains("administrators only"));
		assertTrue(get("admin", REST + "/configure/linkget?file=../configuration/notadmin.vm").body().contains("Plugin status"));
		assertTrue(get("admin", REST + "/configure/linkget?file=/notadmin.vm").body().contains("Plugin status"));
		assertTrue(get("admin", REST + "/configure/linkget?file=%20").body().contains("Plugin status"));
	}

	@Test
	void presetsAreAddedListedValidatedUpdatedAndDeleted() throws Exception {
		// The checks come in order: authorisation first, then the name ("<" is rejected), then
		// duplicates, compared without case, so "bugs" clashes with "Bugs".
		assertTrue(post("user", REST + "/presetColumns/addpreset?name=Bugs").body().contains("You are not authorized"));
		assertTrue(post("admin", REST + "/presetColumns/addpreset?name=B%3Cugs").body().contains("The name is not valid."));
		String added = post("admin", REST + "/presetColumns/addpreset?name=Bugs").body();
		// The generated key is taken from the JSON so that the later calls address the same
		// preset.
		Matcher key = Pattern.compile("\"key\":\"(preset_\\d+)\"").matcher(added);
		assertTrue(key.find());
		assertTrue(post("admin", REST + "/presetColumns/addpreset?name=bugs").body().contains("already exists"));

		assertTrue(get("admin", REST + "/presetColumns/presets").body()
				.contains("\"fieldNames\":[\"Summary\",\"Status\",\"Priority\",\"Assignee\"]"));
		assertTrue(get("admin", REST + "/presetColumns/values").body().contains("\"name\":\"Bugs\""));
		assertEquals(200, get("admin", REST + "/presetColumns/validate?preset=" + key.group(1)).statusCode());
		// "preset_" with nothing after it is rejected with 400.
		assertEquals(400, get("admin", REST + "/presetColumns/validate?preset=preset_").statusCode());

		assertTrue(post("admin", REST + "/presetColumns/updatepreset?key=" + key.group(1) + "&name=Bugs")
				.body().contains("list of fields was empty"));
		// The two fields parameters are kept in the order given, and presetFields later returns
		// the same list.
		assertTrue(post("admin", REST + "/presetColumns/updatepreset?key=" + key.group(1) + "&name=Risk&fields=summary&fields=customfield_10000")
				.body().contains("\"fields\":[\"summary\",\"customfield_10000\"]"));
		assertEquals("[\"summary\",\"customfield_10000\"]",
				get("admin", REST + "/filterResultHelper/presetFields?preset=" + key.group(1)).body());

		// deletepreset accepts POST only, so GET gives 405; a second delete reports the preset
		// gone, and values then holds a single blank entry.
		assertEquals(405, get("admin", REST + "/presetColumns/deletepreset?key=" + key.group(1)).statusCode());
		assertEquals(200, post("admin", REST + "/presetColumns/deletepreset?key=" + key.group(1)).statusCode());
		assertTrue(post("admin", REST + "/presetColumns/deletepreset?key=" + key.group(1)).body().contains("does not exists"));
		assertEquals("[{\"fields\":null,\"fieldNames\":null,\"key\":null,\"label\":\"\",\"name\":\"\",\"value\":\"\"}]",
				get("admin", REST + "/presetColumns/values").body());
		// No licence was handed in, so the answer is false.
		assertEquals("{\"valid\":false}", get("admin", REST + "/presetColumns/licensevalid").body());
	}

	@Test
	void filterFieldsNeedALicenceAndAValidFilter() throws Exception {
		// Without a licence filterFields still answers 200, with an empty body instead of an
		// error.
		HttpResponse<String> unlicensed = get("admin", REST + "/filterResultHelper/filterFields?filterId=10000");
		assertEquals(200, unlicensed.statusCode());
		assertEquals("", unlicensed.body());
		assertTrue(get("admin", REST + "/filterResultHelper/validate").body().contains("License is not valid!"));
		assertEquals(400, get("admin", REST + "/filterResultHelper/presetFields?preset=nothing").statusCode());

		StandInHost.handInLicence(StandInHost.licence(false, null));
		try {
			assertEquals("[\"summary\",\"status\",\"assignee\"]",
					get("admin", REST + "/filterResultHelper/filterFields?filterId=filter-10000").body());
			// Each failure carries its own message key: 10002 fails validation, 99 is an unknown
			// id and a missing filterId has no id.
			assertTrue(get("admin", REST + "/filterResultHelper/filterFields?filterId=10002").body()
					.contains("gadget.common.invalid.filter.validationfailed"));
			assertTrue(get("admin", REST + "/filterResultHelper/filterFields?filterId=99").body()
					.contains("gadget.common.invalid.filter.id"));
			assertTrue(get("admin", REST + "/filterResultHelper/filterFields").body().contains("gadget.common.no.filter.id"));
			assertEquals("{\"valid\":true,\"html\":\"\"}", get("admin", REST + "/filterResultHelper/validate").body());
		} finally {
			StandInHost.handInLicence(null);
		}
	}

	@Test
	void jqlIsValidated() throws Exception {
		// A valid query returns a ValidationError with hasError false. A broken one gives 400
		// naming the jql field, noerrors=true keeps only the flag, and a blank query gives an
		// empty body.
		assertEquals("{\"field\":null,\"error\":null,\"hasError\":false}",
				get("user", REST + "/filterResultHelper/validateJql?jql=status%20%3D%20Open").body());
		HttpResponse<String> broken = get("user", REST + "/filterResultHelper/validateJql?jql=status%20%3D");
		assertEquals(400, broken.statusCode());
		assertTrue(broken.body().contains("\"field\":\"jql\""));
		assertEquals("{\"field\":null,\"error\":null,\"hasError\":true}",
				get("user", REST + "/filterResultHelper/validateJql?jql=(status&noerrors=true").body());
		assertEquals("", get("user", REST + "/filterResultHelper/validateJql?jql=%20").body());
	}

	@Test
	void gadgetFindsFavouriteFilters() throws Exception {
		// An unknown id gives an empty body. Admin favourites include "My risks", which the plain
		// user lacks, and an anonymous caller gets an empty list.
		assertEquals("{\"name\":\"Open bugs\",\"id\":\"10000\",\"title\":\"Bugs not yet resolved\"}",
				get("user", REST + "/gadgetconf/filter?id=10000").body());
		assertEquals("", get("user", REST + "/gadgetconf/filter?id=99").body());
		String filters = get("admin", REST + "/gadgetconf/filters?q=").body();
		assertTrue(filters.contains("\"label\":\"Open bugs\"") && filters.contains("\"label\":\"My risks\""));
		assertFalse(get("user", REST + "/gadgetconf/filters?q=").body().contains("My risks"));
		assertEquals("[]", get(null, REST + "/gadgetconf/filters?q=").body());
	}

	@Test
	void gadgetFilterSearchPutsStartsWithFirstAndKeepsTen() throws Exception {
		String bugs = get("sysadmin", REST + "/gadgetconf/filters?q=BUG").body();
		// The search ignores case and ranks names that start with the term before names that only
		// contain it, reporting the matched text as it appears in each name.
		assertTrue(bugs.matches("\\[\\{\"label\":\"Bugs triage\".*\"match\":\"Bug\"},\\{\"label\":\"A bug hunt\".*\"match\":\"bug\"}]"), bugs);
		// The sysadmin has thirteen extra favourites, so the result is cut at ten; of the eleven
		// tasks "Task 01" to "Task 11", the last is left out.
		assertEquals(10, get("sysadmin", REST + "/gadgetconf/filters?q=").body().split("\"label\"").length - 1);
		String tasks = get("sysadmin", REST + "/gadgetconf/filters?q=task").body();
		assertEquals(10, tasks.split("\"label\"").length - 1);
		assertFalse(tasks.contains("Task 11"));
	}
}

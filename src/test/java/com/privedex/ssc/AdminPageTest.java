/*
 * Drives the admin servlet over HTTP through StandInHost as an anonymous caller, the plain "user"
 * and "admin", and posts one web action per call, named by the webactionname parameter. Each test
 * checks the page text that comes back and the properties read through ClassManager's
 * PropertyReader. The store is emptied before every test, so no test depends on what another left
 * behind or on the order they run in. List values such as preset keys are stored as
 * semicolon-joined strings and split back with getListFromString.
 */
package com.privedex.ssc;

import static com.privedex.ssc.StandInHost.ADMIN_PAGE;
import static com.privedex.ssc.StandInHost.adminAction;
import static com.privedex.ssc.StandInHost.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.springbase.ClassManager;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The admin page and the web actions its forms run (jobs 1 to 7).
 */
class AdminPageTest {

	/**
	 * Resetting here keeps presets, licence keys and properties from an earlier test out of this
	 * test's assertions.
	 */
	@BeforeEach
	void clean() {
		StandInHost.clean();
	}

	/**
	 * The reader is looked up on every call, not kept in a field, so each assertion reads the
	 * reader that ClassManager holds at that moment.
	 */
	private static PropertyReader p() {
		return ClassManager.getPropertyReader();
	}

	@Test
	void anonymousIsSentToLoginPlainUserGetsNotAdminPageAdminGetsForms() throws Exception {
		// With a null user, send adds no Authorization header, so the request is anonymous and is
		// redirected to the login page with the admin page as its destination.
		HttpResponse<String> anonymous = get(null, ADMIN_PAGE);
		assertEquals(302, anonymous.statusCode());
		assertTrue(anonymous.headers().firstValue("Location").get().contains("/login.jsp?os_destination="));
		assertTrue(get("user", ADMIN_PAGE).body().contains("for Jira administrators only"));
		String page = get("admin", ADMIN_PAGE).body();
		assertTrue(page.contains("Plugin status"));
		assertTrue(page.contains("value=\"UploadProperties\""));
	}

	@Test
	void presetIsAddedEditedAndDeleted() throws Exception {
		// The test relies only on the generated key starting with "preset_Bugs_", and it takes the
		// first entry of the semicolon list as that key.
		assertTrue(adminAction("webactionname", "GenericAdd", "property_name", "searchrequest.presetcolumns.keys",
				"prefix", "preset", "name", "Bugs").contains("A new preset was added with name: Bugs"));
		String key = PropertyReader.getListFromString(p().getProperty("searchrequest.presetcolumns.keys")).get(0);
		assertTrue(key.startsWith("preset_Bugs_"));

		// newfields is repeated so the form carries two values under one name; the page lists them
		// by display name, with customfield_10000 shown as Risk.
		String page = adminAction("webactionname", "EditPreset", "key", key, "name", "Risks", "newfields", "summary",
				"newfields", "customfield_10000");
		assertTrue(page.contains("The preset with name [ Risks ] was updated."));
		assertTrue(page.contains("Fields: [Summary, Risk]"));

		assertTrue(adminAction("webactionname", "GenericDelete", "property_name", "searchrequest.presetcolumns.keys",
				"key", key).contains("Item was removed."));
		// Deleting the only preset leaves the key list as the empty string rather than null, while
		// the preset's name property is removed entirely.
		assertEquals("", p().getProperty("searchrequest.presetcolumns.keys"));
		assertNull(p().getProperty("searchrequest.name." + key));
	}

	@Test
	void hiddenFieldsAreStored() throws Exception {
		// Both values arrive under one repeated name and are stored joined with a trailing
		// semicolon, "status;assignee;"; the form that is shown again then marks them selected.
		String page = adminAction("webactionname", "EditHiddenFields", "searchrequest.non_visible_fields", "status",
				"searchrequest.non_visible_fields", "assignee");
		assertTrue(page.contains("Fields updated"));
		assertEquals("status;assignee;", p().getProperty("searchrequest.non_visible_fields"));
		assertTrue(page.contains("value=\"status\" selected"));
	}

	@Test
	void propertiesAreAddedOnlyUnderThePrefixEditedRemovedAndStored() throws Exception {
		// A name under "searchrequest." is added. other.colour is refused, and the rejection
		// message escapes the value, so "<b>" appears as "&lt;b&gt;".
		assertTrue(adminAction("webactionname", "AddProperty", "propertyName", "searchrequest.colour", "propertyValue",
				"red").contains("New property added"));
		assertTrue(adminAction("webactionname", "AddProperty", "propertyName", "other.colour", "propertyValue", "<b>")
				.contains("New property with key=<i>other.colour</i> and value=<i>&lt;b&gt;</i> was not added"));
		assertNull(p().getProperty("other.colour"));

		assertTrue(adminAction("webactionname", "EditProperty", "propertyName", "searchrequest.colour", "propertyValue",
				"blue").contains("Property updated"));
		assertEquals("blue", p().getProperty("searchrequest.colour"));
		assertTrue(adminAction("webactionname", "RemoveProperty", "propertyName", "searchrequest.colour")
				.contains("Property <i>searchrequest.colour</i> removed"));
		assertNull(p().getProperty("searchrequest.colour"));

		// reBuild reloads the cache, so the read-back shows the value was kept; the control
		// parameter webactionname must not end up as a property.
		adminAction("webactionname", "Store", PropertyReader.COLUMNS_SMALL_FONT, "7");
		p().reBuild();
		assertEquals("7", p().getProperty(PropertyReader.COLUMNS_SMALL_FONT));
		assertNull(p().getProperty("webactionname"));
	}

	@Test
	void licenceKeyIsStoredAndReportedInvalid() throws Exception {
		// The key is stored even though the check then reports it invalid; a key as short as
		// "short" is refused.
		String page = adminAction("webactionname", "UploadLicense", "searchrequest.licensekey", "123-456-789-012");
		assertTrue(page.contains("New license key added"));
		assertTrue(page.contains("License is not valid!"));
		assertEquals("123-456-789-012", p().getProperty(PropertyReader.LICENSEKEY));
		assertTrue(adminAction("webactionname", "UploadLicense", "searchrequest.licensekey", "short")
				.contains("New license key was not uploaded"));
	}

	@Test
	void backupRestoresTheSamePropertiesAndRestoreAppendsOrResets() throws Exception {
		// These values test the escaping of the backup text: a name with a space, a licence
		// containing CRLF and a path with backslashes must all come back unchanged.
		adminAction("webactionname", "GenericAdd", "property_name", "searchrequest.presetcolumns.keys", "prefix",
				"preset", "name", "My risks");
		adminAction("webactionname", "UploadLicense", "searchrequest.licensekey", "AAAA-line-one\r\nBBBB-line-two");
		adminAction("webactionname", "AddProperty", "propertyName", "searchrequest.path", "propertyValue", "C:\\temp\\x");
		Map<Object, Object> before = p().getPropertiesAsTreeMap();
		// The backup is the content of the read-only textarea. Its HTML entities are undone with
		// &amp; last, so text that was escaped as "&lt;" is not decoded twice.
		Matcher backup = Pattern.compile("<textarea readonly[^>]*>([^<]*)</textarea>").matcher(get("admin", ADMIN_PAGE).body());
		assertTrue(backup.find());
		String text = backup.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");

		// ResetAll with the confirmation word empties the store, so the "reset" restore starts
		// from nothing.
		adminAction("webactionname", "ResetAll", "resetall", "resetall");
		assertTrue(adminAction("webactionname", "UploadProperties", "how", "reset", "restore_properties", text)
				.contains("previous content was cleared"));
		Map<Object, Object> after = p().getPropertiesAsTreeMap();
		// The last store time and store id change on every write, so they are removed from both
		// maps before they are compared.
		for (Map<Object, Object> properties : List.of(before, after)) {
			properties.keySet().removeAll(List.of(PropertyReader.LAST_STORE_DATE_MILLIS, PropertyReader.STORE_ID));
		}
		assertEquals(before, after);
		assertEquals("C:\\temp\\x", after.get("searchrequest.path"));
		assertEquals("AAAA-line-one\r\nBBBB-line-two", after.get(PropertyReader.LICENSEKEY));
		assertTrue(after.containsValue("My risks"));

		// "append" keeps existing keys and adds the uploaded ones, including a non-ASCII value;
		// "reset" clears the store first, so searchrequest.kept disappears.
		adminAction("webactionname", "AddProperty", "propertyName", "searchrequest.kept", "propertyValue", "1");
		assertTrue(adminAction("webactionname", "UploadProperties", "how", "append", "restore_properties",
				"searchrequest.added=Zürich").contains("Properties was uploaded and added."));
		assertEquals("1", p().getProperty("searchrequest.kept"));
		assertEquals("Zürich", p().getProperty("searchrequest.added"));

		assertTrue(adminAction("webactionname", "UploadProperties", "how", "reset", "restore_properties",
				"searchrequest.only=3").contains("previous content was cleared"));
		assertNull(p().getProperty("searchrequest.kept"));
		assertEquals("3", p().getProperty("searchrequest.only"));

		// Without a "how" parameter the upload is refused and nothing is restored.
		assertTrue(adminAction("webactionname", "UploadProperties", "restore_properties", "searchrequest.x=4")
				.contains("The restore method was not selected."));
		assertNull(p().getProperty("searchrequest.x"));
	}

	@Test
	void cacheIsFlushedAndResetAllNeedsTheWord() throws Exception {
		// Flushing the add-on cache must not lose stored values.
		adminAction("webactionname", "AddProperty", "propertyName", "searchrequest.kept", "propertyValue", "1");
		assertTrue(adminAction("webactionname", "FlushStorage").contains("Add-on cache flushed."));
		assertEquals("1", p().getProperty("searchrequest.kept"));

		// "no" leaves the settings in place, while "RESETALL" removes them, so the word is matched
		// without regard to case.
		assertTrue(adminAction("webactionname", "ResetAll", "resetall", "no")
				.contains("To remove custom setting you must type in <i>resetall</i>"));
		assertEquals("1", p().getProperty("searchrequest.kept"));
		assertTrue(adminAction("webactionname", "ResetAll", "resetall", "RESETALL")
				.contains("All custom settings has been removed."));
		assertFalse(p().containsKey("searchrequest.kept"));
	}
}

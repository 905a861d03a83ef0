/*
 * Tests LicenseCheck with a UPM licence handed in through StandInHost.handInLicence, which swaps
 * ClassManager's licence manager and resets the check, and with the plugin's own key uploaded on
 * the admin page. Cleaning up both before and after each test stops a handed-in licence from
 * reaching other test classes.
 */
package com.privedex.ssc;

import static com.privedex.ssc.StandInHost.handInLicence;
import static com.privedex.ssc.StandInHost.licence;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.springbase.ClassManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence check (job 15): a UPM licence, handed in here by test code, or the plugin's own key.
 */
class LicenseCheckTest {

	/**
	 * Both annotations are on one method, so the same cleanup runs before and after every test.
	 */
	@BeforeEach
	@AfterEach
	void noLicence() throws Exception {
		StandInHost.clean();
		handInLicence(null);
	}

	@Test
	void licensedThroughTheAdminResource() throws Exception {
		handInLicence(licence(false, null));
		assertEquals("{\"valid\":true}", StandInHost.get("admin", StandInHost.REST + "/presetColumns/licensevalid").body());
	}

	@Test
	void withoutUpmLicenceOrOwnKeyTheLicenceIsInvalid() throws Exception {
		assertFalse(ClassManager.getLicenseCheck().isValidLicense());
		assertFalse(ClassManager.getLicenseCheck().isLicenseAtlas());
	}

	@Test
	void upmLicenceIsValidOnlyWithoutErrorAndAPositiveResultIsReusedTenTimes() throws Exception {
		handInLicence(licence(false, null));
		LicenseCheck check = ClassManager.getLicenseCheck();
		assertTrue(check.isValidLicense());
		assertTrue(check.isValidLicenseAtlas());

		handInLicence(licence(false, "EXPIRED"));
		assertFalse(ClassManager.getLicenseCheck().isValidLicense());
		// handInLicence reset the check, so ClassManager's current check sees the error at once.
		// The earlier instance reuses its positive result for ten more calls and only sees the
		// EXPIRED error on the eleventh.
		for (int i = 0; i < 10; i++)
			assertTrue(check.isValidLicense());
		assertFalse(check.isValidLicense());
	}

	@Test
	void evaluationLicenceCountsAsTrialWhileItHasNoError() throws Exception {
		handInLicence(licence(true, null));
		assertTrue(ClassManager.getLicenseCheck().getLicenseCheckAtlas().isTrial());
		assertTrue(ClassManager.getLicenseCheck().isValidLicense());
		handInLicence(licence(true, "EXPIRED"));
		assertFalse(ClassManager.getLicenseCheck().isValidLicense());
	}

	@Test
	void ownKeyThatDoesNotDecipherIsInvalid() throws Exception {
		// A key of this shape counts as the plugin's own key but does not decipher, so it is
		// invalid and its type name is "n/a".
		StandInHost.adminAction("webactionname", "UploadLicense", "searchrequest.licensekey", "300-301-302-303-304");
		LicenseCheck check = ClassManager.getLicenseCheck();
		assertTrue(check.isLicensePriveDex());
		assertFalse(check.isDeciphered());
		assertFalse(check.isValidLicense());
		assertEquals("n/a", check.getLicenseTypeName());
	}
}

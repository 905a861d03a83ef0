/*
 * Exercises the plugin after launch: registration of the cluster consumer and the sync job, the
 * readiness checks on ClassManager's host services, the scheduled sync that compares the local
 * store id with the stored one, cluster REBUILD messages and the status page. Each test starts
 * from an emptied store holding searchrequest.colour=red. Another node is imitated by writing
 * through a non-caching property set, which changes storage without touching this node's cached
 * properties.
 */
package com.privedex.ssc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.privedex.ssc.db.PropertyReader;
import com.privedex.ssc.jira.lifecycle.LifeCycleAwareLauncher;
import com.privedex.ssc.jira.schedule.SSCDCSyncJobRunner;
import com.privedex.ssc.license.LicenseCheck;
import com.privedex.ssc.springbase.ClassManager;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.JiraStandIn;

/**
 * The launch, the sync job, the cluster rebuild and the status page (jobs 12, 13, 14 and 16).
 */
class LaunchAndSyncTest {

	@BeforeEach
	void clean() throws Exception {
		StandInHost.clean();
		// Red gives the cache a known value, so a later reload shows up as the value turning blue.
		StandInHost.adminAction("webactionname", "AddProperty", "propertyName", "searchrequest.colour", "propertyValue", "red");
	}

	/**
	 * Changes the stored value behind the node's cache, as another node would.
	 */
	private static void storeBehindTheCache(String key, String value) {
		// This property set uses the same entity name and id that the plugin's store writes to, so
		// the write reaches storage while the cached reader still returns the old value.
		JiraStandIn.service(JiraPropertySetFactory.class).buildNoncachingPropertySet("SearchRequestPlugin", 9959L)
				.setString(key, value);
	}

	@Test
	void launchRegistersConsumerAndJobAndMakesThePluginReady() {
		assertTrue(LifeCycleAwareLauncher.isRegistered());
		assertTrue(ClassManager.getSSCPluginManager().isPluginReady());
		// getNullMethods lists the ClassManager getters that answer null; an empty list means
		// every host service was found.
		assertTrue(ClassManager.getInstance().getNullMethods(true).isEmpty());
		assertNotNull(SSCDCSyncJobRunner.getNextRun());
	}

	@Test
	void pluginIsNotReadyWhileAHostServiceIsMissing() throws Exception {
		// The static versionManager is cleared to make a host service missing; finally puts it
		// back, so later tests see a ready plugin again.
		Field field = ClassManager.class.getDeclaredField("versionManager");
		field.setAccessible(true);
		Object service = field.get(null);
		field.set(null, null);
		try {
			assertFalse(LifeCycleAwareLauncher.isPluginReady());
			assertEquals("[getVersionManager]", ClassManager.getInstance().getNullMethods(true).toString());
		} finally {
			field.set(null, service);
		}
		assertTrue(LifeCycleAwareLauncher.isPluginReady());
	}

	@Test
	void syncJobRebuildsTheCacheOnlyWhenTheKeysDiffer() {
		SchedulerService scheduler = JiraStandIn.service(SchedulerService.class);
		// runJob runs the job at once; while the keys are equal it only reports that they are in
		// sync.
		JobRunnerResponse inSync = scheduler.runJob(SSCDCSyncJobRunner.jobId);
		assertTrue(inSync.success());
		assertTrue(inSync.message().startsWith("Check: Synch OK."));
		assertNotNull(SSCDCSyncJobRunner.getLastRun());

		String localKey = ClassManager.getPropertyReader().getStoreId();
		// A different store id in storage marks the cache as stale. The job then rebuilds and
		// names both keys in its message, and afterwards the local key equals "OTHER1" and blue is
		// read.
		storeBehindTheCache(PropertyReader.STORE_ID, "OTHER1");
		storeBehindTheCache("searchrequest.colour", "blue");
		assertEquals("red", ClassManager.getPropertyReader().getProperty("searchrequest.colour"));
		JobRunnerResponse rebuilt = scheduler.runJob(SSCDCSyncJobRunner.jobId);
		assertEquals("Check: Synch not OK. Local rebuild was initiated. Local key: " + localKey + " and DB key: OTHER1",
				rebuilt.message());
		assertEquals("blue", ClassManager.getPropertyReader().getProperty("searchrequest.colour"));
		assertEquals("OTHER1", ClassManager.getPropertyReader().getStoreId());
	}

	@Test
	void rebuildMessageFromAnotherNodeReloadsTheCacheAndResetsTheLicenceCheck() {
		LicenseCheck licenseCheck = ClassManager.getLicenseCheck();
		storeBehindTheCache("searchrequest.colour", "blue");
		ClusterMessagingService cluster = JiraStandIn.service(ClusterMessagingService.class);
		// Only the REBUILD payload on this channel reloads; "OTHER" leaves both the cached value
		// and the LicenseCheck instance as they were.
		cluster.deliver("privedex.ssc.ch", "OTHER", "node2");
		assertEquals("red", ClassManager.getPropertyReader().getProperty("searchrequest.colour"));
		assertSame(licenseCheck, ClassManager.getLicenseCheck());

		// REBUILD reloads the properties and creates a new LicenseCheck, so any licence result
		// cached before is dropped.
		cluster.deliver("privedex.ssc.ch", "REBUILD", "node2");
		assertEquals("blue", ClassManager.getPropertyReader().getProperty("searchrequest.colour"));
		assertNotSame(licenseCheck, ClassManager.getLicenseCheck());
	}

	@Test
	void statusPageShowsVersionsKeysAndGadgets() throws Exception {
		String about = StandInHost.get("admin", StandInHost.REST + "/configure/linkget").body();
		String storeId = ClassManager.getPropertyReader().getStoreId();
		assertTrue(about.contains("<th>Plugin version</th><td>1.0.0</td>"));
		assertTrue(about.contains("<th>Jira version</th><td>9.12.0</td>"));
		assertTrue(about.contains("<th>Plugin ready</th><td>true</td>"));
		assertTrue(about.contains("<th>Local key</th><td>" + storeId + "</td>"));
		assertTrue(about.contains("<th>Stored key</th><td>" + storeId + "</td>"));
		assertTrue(about.contains("<th>ClassManager methods that answer null</th><td>[]</td>"));
		assertTrue(about.contains("http://localhost:2995/rest/gadgets/1.0/g/com.ja.jira.plugin.searchrequest:sssc-gadget/gadget_sc.xml"));
		assertTrue(about.contains("http://localhost:2995/plugins/servlet/gadgets/admin"));
	}
}

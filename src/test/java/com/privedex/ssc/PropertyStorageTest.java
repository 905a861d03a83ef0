/*
 * Tests PropertyReader, the cache of plugin properties, and PropertyDBStore, which writes them to
 * the plugin's property set. Most tests give a reader its own empty Properties and never touch
 * storage. The store test writes through PropertyDBStore, checks the raw property set and reads
 * back with a fresh reader.
 */
package com.privedex.ssc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.opensymphony.module.propertyset.PropertySet;
import com.privedex.ssc.db.PropertyDBStore;
import com.privedex.ssc.db.PropertyReader;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.JiraStandIn;

/**
 * The property cache and its storage that every job rests on.
 */
class PropertyStorageTest {

	/**
	 * Setting an empty Properties keeps these tests away from the stored settings.
	 */
	private static PropertyReader reader() {
		PropertyReader reader = new PropertyReader();
		reader.setProperties(new Properties());
		return reader;
	}

	@Test
	void listsAreSplitOnSemicolonsAndJoinedWithATrailingOne() {
		// Blank entries and surrounding spaces are dropped and null gives an empty list; joining
		// adds a trailing semicolon, so [a, b] becomes "a;b;", and null joins to null.
		assertEquals(Arrays.asList("a", "b"), PropertyReader.getListFromString(" a; ;b;"));
		assertEquals(List.of(), PropertyReader.getListFromString(null));
		assertEquals("a;b;", PropertyReader.getStringFromList(Arrays.asList("a", "b")));
		assertNull(PropertyReader.getStringFromList(null));
	}

	@Test
	void updateKeepsOnlyKeysWithThePrefixAndAddAppendsNonBlankValues() {
		PropertyReader reader = reader();
		// A key without the "searchrequest." prefix is ignored. The three-argument form joins the
		// prefix and the name, and stores a null value as the empty string.
		reader.update("resetall", "x");
		assertFalse(reader.containsKey("resetall"));
		reader.update("searchrequest.", "a", null);
		assertEquals("", reader.getProperty("searchrequest.a"));

		// add trims each value, skips blank ones and puts a semicolon before each value it
		// appends, giving ";blue;red".
		reader.add("searchrequest.list", " blue ");
		reader.add("searchrequest.list", "  ");
		reader.add("searchrequest.list", "red");
		assertEquals(";blue;red", reader.getProperty("searchrequest.list"));
	}

	@Test
	void removeAllTakesTheValueOutOfTheListAndDropsKeysEndingWithIt() {
		PropertyReader reader = reader();
		reader.update("searchrequest.keys", "A1;ILC;B1;");
		reader.update("searchrequest.name.ILC", "x");
		reader.update("searchrequest.name.XILC", "y");
		reader.update("searchrequest.other", "ILC;CLI");
		// "ILC" is taken out of the key list, and searchrequest.name.ILC is dropped; name.XILC and
		// the value of searchrequest.other, which only contain ILC, stay.
		reader.removeAll("searchrequest.keys", "ILC");
		assertEquals("A1;B1;", reader.getProperty("searchrequest.keys"));
		assertNull(reader.getProperty("searchrequest.name.ILC"));
		assertEquals("y", reader.getProperty("searchrequest.name.XILC"));
		assertEquals("ILC;CLI", reader.getProperty("searchrequest.other"));
	}

	@Test
	void storeKeepsLongValuesAsTextAndDeletesRemovedKeys() throws Exception {
		StandInHost.clean();
		PropertySet stored = JiraStandIn.service(JiraPropertySetFactory.class).buildNoncachingPropertySet("SearchRequestPlugin", 9959L);
		// This key is absent from the Properties passed to store, so storing must delete it.
		stored.setString("searchrequest.gone", "x");
		// A 255-character value is saved as TEXT while "s" stays STRING, and reading the short one
		// as text throws.
		String longValue = "v".repeat(255);
		Properties properties = new Properties();
		properties.setProperty("searchrequest.long", longValue);
		properties.setProperty("searchrequest.short", "s");
		new PropertyDBStore().store(properties);

		assertEquals(longValue, stored.getText("searchrequest.long"));
		assertEquals(PropertySet.TEXT, stored.getType("searchrequest.long"));
		assertEquals(PropertySet.STRING, stored.getType("searchrequest.short"));
		assertFalse(stored.exists("searchrequest.gone"));

		// A new reader loads from storage, so values of both types come back as plain properties.
		PropertyReader reader = new PropertyReader();
		assertEquals(longValue, reader.getProperty("searchrequest.long"));
		assertEquals("s", reader.getProperty("searchrequest.short"));
		assertThrows(Exception.class, () -> stored.getText("searchrequest.short"));
	}
}

package com.privedex.ssc.db;

import com.atlassian.core.util.RandomGenerator;
import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.jira.lifecycle.ClusterMessaging;
import com.privedex.ssc.license.LicenseCheck;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * This class simply stores and get the properties.
 */
public class PropertyReader {
	/**
	 * Number of columns of small font
	 */
	public static final String COLUMNS_SMALL_FONT = "searchrequest.portlet12.no_of_columns_small_font";
	/**
	 * Path to license file reading.
	 */
	public static final String FILEPATH_MANUAL_PUBLICKEY = "searchrequest.license.filepath_manual_publickey";
	/**
	 * Saves and get the time in milliseconds when last save happened.
	 */
	public static final String LAST_STORE_DATE_MILLIS = "searchrequest.laststoredate";
	/**
	 * The generated store id used to verify if this property belongs to this store.
	 */
	public static final String STORE_ID = "searchrequest.storeid";
	/**
	 * The license key of this installation
	 */
	public static final String LICENSEKEY = "searchrequest.licensekey";
	public static final String LICENSEKEY_PATH = "searchrequest.licensekey.filepath";
	/**
	 * Store and get the name of the Search Request.
	 */
	public static final String NAME = "searchrequest.name.";
	public static final String NON_VISBLE_FIELDS = "searchrequest.non_visible_fields";
	/**
	 * Prefix string used for storage.
	 */
	public static final String PREFIX = "searchrequest.";
	/**
	 * Property key name for a field in the first portlet 12
	 */
	public static final String PRESET_COLUMNS_FIELDS = PREFIX + "presetcolumns.fields.";
	/**
	 * Property key name for a portlet 12
	 */
	public static final String PRESET_COLUMNS_KEYS = PREFIX + "presetcolumns.keys";

	/**
	 * Resets all properties at store.
	 */
	public static final String RESETALL = "resetall";

	public static final String SEPARATOR = ";";

	/**
	 * Cleared by reBuild, so the next getInstance starts from the database again.
	 */
	private static PropertyReader propertyReader;

	/**
	 * Lazily loaded cache of every setting. Changes stay in memory until store() writes them.
	 */
	private Properties properties;

	/**
	 * Returns the shared instance, creating it if needed.
	 * 
	 * @return PropertyReader - all properties are handled through this properties.
	 */
	public static PropertyReader getInstance() {
		if (propertyReader == null) {
			propertyReader = new PropertyReader();
		}
		return propertyReader;
	}

	/**
	 * Splits on ";", trims each part and drops empty ones. Example: " a; ;b;" gives [a, b]; null
	 * gives an empty list.
	 */
	public static List<String> getListFromString(String str) {
		List<String> list = new ArrayList<String>();

		if (str == null) {
			return list;
		}
		str = str.trim();

		String[] result = str.split(SEPARATOR);

		for (int i = 0; i < result.length; i++) {
			String s = result[i].trim();
			if (s.length() > 0) {
				list.add(s);
			}
		}

		return list;
	}

	/**
	 * Each element is followed by ";". Example: [a, b] gives "a;b;", an empty list gives "", and
	 * null gives null. getListFromString reads either form back.
	 */
	public static String getStringFromList(List<String> list) {
		if (list == null) {
			return null;
		}
		Iterator<String> i = list.iterator();

		String str = "";
		while (i.hasNext()) {
			str += i.next().toString() + SEPARATOR;
		}
		return str;
	}

	/**
	 * Adds the value to the key if the values is not set at all, it will be an separated value
	 * key1=[blue;red;green] and key2=[one;two]
	 * 
	 * @param key
	 *            the key you want to add it to.
	 * @param value
	 *            to be added to the key.
	 */
	public void add(String key, String value) {
		String list = getProperty(key);

		if (list == null) {
			list = "";
		}
		// The separator is prepended. Example: adding "red" to "blue" gives "blue;red", and adding
		// it to no value gives ";red". The leading empty entry is dropped when read back. Blank
		// values change nothing.
		if (value.trim().length() > 0) {
			list += SEPARATOR + value.trim();
			update(key, list);
		}
	}

	public boolean containsKey(String key) {
		return getProperties().containsKey(key);
	}

	/**
	 * Gets all properties stores in this storage.
	 * 
	 * @return Properties - if not properties set it will read from the database and store properties there.
	 */
	public Properties getProperties() {
		// After the first load the cache is returned even if the database changes, until reset or
		// reBuild clears it.
		if (properties != null) {

			return properties;
		}
		PropertySet propertySet = new PropertyDBLoad().getPropertySet();

		if (!propertySet.getKeys().isEmpty()) {
			properties = new Properties();

			for (Iterator i = propertySet.getKeys().iterator(); i.hasNext();) {
				String key = i.next().toString();

				String value;

				try {
					// Text is tried first because long values are stored as text. An empty or
					// unreadable text falls back to the string value, and a key with neither is
					// kept as "".
					value = propertySet.getText(key);
				} catch (PropertyException e) {
					value = null;
				}

				if (value == null || value.isEmpty()) {
					try {
						value = propertySet.getString(key);
					} catch (PropertyException e) {
						value = null;
					}
				}
				if (value == null) {
					value = "";
				}
				properties.put(key, value);
			}
		} else {
			properties = new Properties();
		}
		return properties;
	}

	/**
	 * Gets all Properties in a Tree Map.
	 * 
	 * @return the properties sorted by key.
	 */
	public TreeMap<Object, Object> getPropertiesAsTreeMap() {
		TreeMap<Object, Object> map = new TreeMap<Object, Object>();
		// Add all properties to the map.
		map.putAll(getProperties());
		return map;
	}

	public String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public String getProperty(String keyPrefix, String keySubfix) {
		return getProperty(keyPrefix + keySubfix);
	}

	public void remove(String key) {
		getProperties().remove(key);
	}

	public void remove(String prefix, String key) {
		getProperties().remove(prefix + key);
	}

	/**
	 * Removes all elements with in the list with the key given, and also removes all key which end with the
	 * end given.
	 * so in the example of value ILC
	 * key1=[A1;B1;IBC;ILC] and key2=[ALPHA]
	 * key3=[ILC;CLI]
	 * 
	 * @param propertyName
	 *            the property holding the separated list.
	 * @param key
	 *            the value to remove from the list and the key ending to remove.
	 */
	public void removeAll(String propertyName, String key) {
		// Takes the first occurrence of the value out of the list property, then deletes every key
		// ending with "." and the value. Example: "ILC" also drops "searchrequest.name.ILC". Memory
		// only until store().
		List<String> list = getListFromString(getProperty(propertyName));

		list.remove(key);
		update(propertyName, getStringFromList(list));

		List<String> removeList = new ArrayList<String>();
		// Keys are collected first, because removing while iterating the key set would break the
		// iteration.
		for (Iterator<Object> i = getProperties().keySet().iterator(); i.hasNext();) {
			propertyName = i.next().toString();
			if (propertyName.endsWith("." + key)) {
				removeList.add(propertyName);
			}
		}
		for (Iterator<String> i = removeList.iterator(); i.hasNext();) {
			remove(i.next());
		}
	}

	/**
	 * Resets the properties stored. Under all other circumstance you setProperty on the PropertyReader
	 * instance.
	 */
	public void reset() {
		// Drops the cache, resets the license state and deletes every stored key, so the next read
		// starts empty.
		properties = null;

		LicenseCheck.reset();
		new PropertyDBStore().removeAll();
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Stores the properties into database.
	 * 
	 * @throws MessageException
	 *             if storing fails or the cluster message could not be sent.
	 */
	public void store() throws MessageException {
		// Store date of saving and store id as new.
		update(PropertyReader.LAST_STORE_DATE_MILLIS, System.currentTimeMillis() + "");
		// A new six-character uppercase id on every save lets readers tell one save from the next.
		update(PropertyReader.STORE_ID, RandomGenerator.randomString(6, false).toUpperCase());
		// The database is written before the license reset and cluster message. A failed message
		// therefore leaves the data stored while still throwing.
		new PropertyDBStore().store(getProperties());

		// Reset the license information on store.
		LicenseCheck.reset();

		try {
			ClusterMessaging.sendClusterReBuildMessage();

		} catch (Exception e) {
			throw new MessageException(
					"Message about add-on storage flush to other nodes, if any, was not sent. Please flush it manually.");
		}
	}

	/**
	 * Gets the date at which the properties where store last time.
	 * 
	 * @return Date if not available it returns null
	 */
	public Date getLastStoreDate() {
		String storeDate = getProperty(PropertyReader.LAST_STORE_DATE_MILLIS);
		try {
			// A missing date becomes "null", which fails to parse and yields null.
			return new Date(Long.valueOf("" + storeDate).longValue());
		} catch (NumberFormatException e) {
			// Does not matter date format has not been set yet.
			return null;
		}
	}

	/**
	 * Gets the id generated for the store.
	 * 
	 * @return String - stored id from property.
	 */
	public String getStoreId() {
		return getProperty(PropertyReader.STORE_ID);
	}

	/**
	 * Forces a rebuild of the properties upon next loading.
	 */
	public void reBuild() {
		properties = null;
		// The next getInstance builds a new reader. The old instance also reloads, since its cache
		// is cleared too.
		propertyReader = null;
	}

	/**
	 * Sets the key with value in the properties. Keys without the prefix are ignored.
	 * 
	 * @param key
	 *            the property key.
	 * @param value
	 *            the value, null is stored as an empty string.
	 */
	public void update(String key, String value) {
		// Keys that don't contain "searchrequest." anywhere, such as "resetall", are silently
		// ignored.
		if (key.indexOf(PREFIX) < 0) {
			return;
		}
		if (value == null) {
			value = "";
		}
		// Only updates the properties in memory; store() persists them.
		getProperties().setProperty(key, value);
	}

	/**
	 * Update value and key as string addition.
	 * 
	 * @param prefix
	 *            the key prefix.
	 * @param key
	 *            the key suffix.
	 * @param value
	 *            the value.
	 */
	public void update(String prefix, String key, String value) {
		update(prefix + key, value);
	}
}

/*
 * Writes a whole Properties snapshot into the database property set. store first records the
 * existing keys, then rewrites each given key, then deletes the recorded keys that were not
 * rewritten. Failures on single keys are collected into one MessageException that is thrown at the
 * end. removeAll clears every key.
 */
package com.privedex.ssc.db;

import com.privedex.ssc.exceptions.MessageException;
import com.privedex.ssc.exceptions.MessageItem;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves properties into the ofbiz database.
 */
public class PropertyDBStore {

	private final static Logger log = LoggerFactory.getLogger(PropertyDBStore.class);

	public void store(Properties properties) throws MessageException {
		MessageException messageException = new MessageException();

		PropertySet propertySet = new PropertyDBLoad().getPropertySet();
		// Keys present before the save; any that are not found in the new properties are deleted
		// afterwards.
		Set<String> removedKeys = new HashSet<String>(propertySet.getKeys());

		for (Iterator<Object> i = properties.keySet().iterator(); i.hasNext();) {
			String key = i.next().toString();
			String value = properties.getProperty(key);

			/*
			 * Update the key value pair or create a new one.
			 */
			try {
				// Clearing the old entry first lets the new value replace it whatever type it was
				// stored as.
				propertySet.remove(key);
			} catch (PropertyException e) {
				// The key may not exist yet.
			}
			removedKeys.remove(key);

			try {

				// Values longer than 254 characters are stored as text.
				if (value.length() > 254) {
					// Example: a 300-character value goes to setText, and a 254-character value
					// goes to setString.
					propertySet.setText(key, value);
				} else {
					propertySet.setString(key, value);
				}
			} catch (PropertyException e) {
				messageException.add(new MessageItem("Could not store property key: [" + key + "] with value: ["
						+ value + "]", MessageItem.SEVERITY_ERROR));
				log.error(e.getMessage(), e);
			}
		}

		// Finally remove all deleted properties.
		for (Iterator<String> i = removedKeys.iterator(); i.hasNext();) {
			String key = i.next();

			try {
				propertySet.remove(key);
			} catch (PropertyException e) {
				messageException.add(new MessageItem("Could not remove property key: [" + key + "]",
						MessageItem.SEVERITY_ERROR));
			}
		}

		// Thrown only after every key has been processed, so successful writes stay in place even
		// when some failed.
		if (messageException.hasMessages()) {
			throw messageException;
		}
	}

	/**
	 * Remove all keys from the property set.
	 */
	public void removeAll() {
		PropertySet propertySet = new PropertyDBLoad().getPropertySet();

		for (Iterator i = propertySet.getKeys().iterator(); i.hasNext();) {
			propertySet.remove(i.next().toString());
		}
	}
}

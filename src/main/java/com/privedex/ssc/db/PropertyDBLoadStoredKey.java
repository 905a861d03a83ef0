/*
 * Reads the store id saved under "searchrequest.storeid" straight from the non-caching database
 * property set, giving null when the read fails.
 */
package com.privedex.ssc.db;

import com.privedex.ssc.springbase.ClassManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyDBLoadStoredKey {

	private final static Logger log = LoggerFactory.getLogger(PropertyDBLoadStoredKey.class);

	private PropertyDBLoadStoredKey() {
	}

	public static String getStoredKey(ClassManager classManager) {
		try {
			return new PropertyDBLoad().getPropertySet().getString("searchrequest.storeid");
		} catch (final Exception e) {
			// Any failure is logged here rather than passed to the caller.
			log.error(e.getMessage(), e);
			return null;
		}
	}
}

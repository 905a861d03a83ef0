package com.privedex.ssc.db;

import com.privedex.ssc.springbase.ClassManager;
import com.opensymphony.module.propertyset.PropertySet;

/**
 * Gets the property set of the ofbiz data base. The entity id and entityName is used to identify properties.
 */
public class PropertyDBLoad {
	/**
	 * Every setting of the add-on lives under this single entity name and id.
	 */
	private static final Long entityId = 9959L;
	private static final String entityName = "SearchRequestPlugin";

	protected PropertyDBLoad() {
	}

	protected PropertySet getPropertySet() {
		// Non-caching, so each call sees the values currently in the database.
		return ClassManager.getPropertySetFactory().buildNoncachingPropertySet(entityName, entityId);
	}
}

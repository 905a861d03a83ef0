// Stand-in for Jira's API: one MemoryPropertySet per entity name and id for the
// host's life (Jira keeps them in its database).
package com.atlassian.jira.propertyset;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JiraPropertySetFactory {
	private final Map<String, PropertySet> sets = new ConcurrentHashMap<>();

	public PropertySet buildNoncachingPropertySet(String entityName, Long entityId) {
		return sets.computeIfAbsent(entityName + ":" + entityId, k -> {
			MemoryPropertySet set = new MemoryPropertySet();
			set.init(new HashMap<>(), new HashMap<>());
			return set;
		});
	}
}

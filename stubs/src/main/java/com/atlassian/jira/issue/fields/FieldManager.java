// Stand-in for Jira's API: the navigable fields of the settings (field.<id>=<name>)
// and the hidden ones (fields.hidden).
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.Settings;

public class FieldManager {
	private final Map<String, NavigableField> fields = new LinkedHashMap<>();
	private final List<String> hidden;

	public FieldManager(Settings settings) {
		for (String key : new TreeSet<>(settings.stringPropertyNames()))
			if (key.startsWith("field.")) {
				String id = key.substring("field.".length());
				fields.put(id, id.startsWith("customfield_") ? new CustomField(id, settings.getProperty(key))
						: new NavigableField(id, settings.getProperty(key)));
			}
		hidden = settings.list("fields.hidden");
	}

	public Set<NavigableField> getNavigableFields() {
		return new LinkedHashSet<>(fields.values());
	}

	public NavigableField getNavigableField(String id) {
		return fields.get(id);
	}

	public boolean isFieldHidden(ApplicationUser user, NavigableField field) {
		// The user is ignored and one list serves everyone, unlike Jira, where hiding follows the
		// user's field layouts.
		return hidden.contains(field.getId());
	}
}

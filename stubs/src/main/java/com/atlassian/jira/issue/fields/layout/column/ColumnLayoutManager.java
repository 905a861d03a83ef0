// Stand-in for Jira's API: the default layout from columns.default and a
// filter's layout from filter.<id>.columns of the settings.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.List;

import standin.Settings;

public class ColumnLayoutManager {
	private final Settings settings;
	private final FieldManager fieldManager;

	public ColumnLayoutManager(Settings settings, FieldManager fieldManager) {
		this.settings = settings;
		this.fieldManager = fieldManager;
	}

	public ColumnLayout getDefaultColumnLayout() throws ColumnLayoutStorageException {
		return new ColumnLayout(columns(settings.list("columns.default"), fieldManager), fieldManager);
	}

	public EditableColumnLayout getEditableSearchRequestColumnLayout(ApplicationUser user, SearchRequest searchRequest)
			throws ColumnLayoutStorageException {
		return new EditableColumnLayout(columns(settings.list("filter." + searchRequest.getId() + ".columns"), fieldManager),
				fieldManager);
	}

	/**
	 * The columns of the known fields among the ids, in their order.
	 */
	public static List<ColumnLayoutItem> columns(List<String> ids, FieldManager fieldManager) {
		List<ColumnLayoutItem> items = new ArrayList<>();
		for (String id : ids) {
			NavigableField field = fieldManager.getNavigableField(id);
			if (field != null)
				items.add(new Column(field, items.size()));
		}
		return items;
	}

	public record Column(NavigableField getNavigableField, int getPosition) implements ColumnLayoutItem {
	}
}

package com.privedex.ssc.columnlayout;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.search.managers.SearchHandlerManager;
import com.atlassian.jira.user.ApplicationUser;
import com.privedex.ssc.springbase.ClassManager;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Allow you to define a custom column for an issue
 */
public class RiskColumnLayoutItemImpl implements ColumnLayoutItem {

	private final NavigableField navigableField;
	private final int position;

	/**
	 * Construction for our implementation of ColumnLayoutItem.
	 * 
	 * @param navigableField
	 *            the NavigableField of the column.
	 * @param position
	 *            the position of the column.
	 */
	public RiskColumnLayoutItemImpl(NavigableField navigableField, int position) {
		this.navigableField = navigableField;
		this.position = position;
	}

	public ColumnLayoutItem toColumnLayoutItem() {
		return this;
	}

	/**
	 * Orders columns by ascending position. Any argument that is not a ColumnLayoutItem, including
	 * null, is rejected.
	 */
	public int compareTo(Object o) {
		if (o instanceof ColumnLayoutItem) {
			return getPosition() - ((ColumnLayoutItem) o).getPosition();
		}
		throw new IllegalArgumentException(o + " is not of type ColumnLayoutItem.");
	}

	public String getColumnHeadingKey() {
		return getNavigableField().getColumnHeadingKey();
	}

	/**
	 * Get the html that will show this field in the specified issue. Returns an empty string if there is
	 * no field layout for the issue or the field is hidden in it.
	 *
	 * @param displayParams
	 *            The display parameters.
	 * @param issue
	 *            The current issue object.
	 * @return The generated HTML.
	 */
	public String getHtml(Map displayParams, Issue issue) {
		// The layout is looked up per issue, so the same column can render for one issue and be
		// empty for another.
		FieldLayout fieldLayout = ClassManager.getFieldLayoutManager().getFieldLayout(issue);

		String hiddenFieldId = getNavigableField().getHiddenFieldId();

		// A field without a hidden id can never be hidden, so it renders whenever the issue has a
		// layout.
		if (fieldLayout != null && (hiddenFieldId == null || !fieldLayout.isFieldHidden(hiddenFieldId))) {
			return getNavigableField().getColumnViewHtml(fieldLayout.getFieldLayoutItem(getNavigableField().getId()),
					displayParams, issue);
		}

		return "";
	}

	/**
	 * Returns the id of the field.
	 *
	 * @return The id.
	 */
	public String getId() {
		return getNavigableField().getId();
	}

	/**
	 * Returns the NavigableField of this column.
	 *
	 * @return NavigableField the field.
	 */
	@Override
	public NavigableField getNavigableField() {
		return navigableField;
	}

	/**
	 * Returns the current column position of this field as it is in the list of columns.
	 *
	 * @return postion of the column
	 */
	@Override
	public int getPosition() {
		return position;
	}

	/**
	 * Returns whether the jqlName is an alias for this field.
	 *
	 * @param user
	 *            the user the field ids are looked up for.
	 * @param jqlName
	 *            a name potentially in jql.
	 * @return True if the jqlName maps to this field
	 */
	public boolean isAliasForField(final ApplicationUser user, final String jqlName) {
		// Asks the search handlers which field ids this user's JQL name maps to. The result is
		// true only if this field's id is among them.
		final SearchHandlerManager searchHandlerManager = ClassManager.getSearchHandlerManager();
		final Collection<String> fieldIds = searchHandlerManager.getFieldIds(user, jqlName);

		return fieldIds.contains(navigableField.getId());
	}

	@Override
	public int hashCode() {
		// A null field contributes 0. Example: a field hash of 3 at position 2 gives 29 * 3 + 2 =
		// 89.
		int result = (navigableField != null ? navigableField.hashCode() : 0);
		result = 29 * result + position;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		// Equal when of this class with the same field and position.
		return obj instanceof RiskColumnLayoutItemImpl && position == ((RiskColumnLayoutItemImpl) obj).position
				&& Objects.equals(navigableField, ((RiskColumnLayoutItemImpl) obj).navigableField);
	}

}

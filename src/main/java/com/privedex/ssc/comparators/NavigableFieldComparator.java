/*
 * Orders fields alphabetically by name, ignoring case.
 */
package com.privedex.ssc.comparators;

import com.atlassian.jira.issue.fields.NavigableField;

import java.util.Comparator;

/**
 * Orders fields by name, ignoring case.
 */
public class NavigableFieldComparator implements Comparator<NavigableField> {

	@Override
	public int compare(NavigableField o1, NavigableField o2) {
		// Names differing only in case, such as "Due" and "due", compare as 0.
		return o1.getName().compareToIgnoreCase(o2.getName());

	}
}

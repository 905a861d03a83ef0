/*
 * Checks how ColumnLayoutHelper turns field ids or a preset key into column layout items, rendered
 * as id@position so that order and numbering are compared together. The host settings hide
 * "priority", and the boolean argument decides whether hidden fields are dropped: true drops them,
 * false keeps them.
 */
package com.privedex.ssc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.privedex.ssc.utils.ColumnLayoutHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Preset columns and their fallbacks to the default layout; "priority" is hidden in the settings.
 */
class ColumnLayoutHelperTest {

	/**
	 * The store is emptied once for the class, because these tests only read the layout.
	 */
	@BeforeAll
	static void start() {
		StandInHost.clean();
	}

	private static String ids(List<ColumnLayoutItem> items) {
		List<String> ids = new ArrayList<>();
		for (ColumnLayoutItem item : items)
			ids.add(item.getNavigableField().getId() + "@" + item.getPosition());
		return ids.toString();
	}

	@Test
	void presetFieldsSkipHiddenOnesWithoutLeavingAGap() throws Exception {
		// With hiding on, priority is dropped and customfield_10000 moves up to position 1, so no
		// gap is left.
		assertEquals("[summary@0, customfield_10000@1]", ids(new ColumnLayoutHelper()
				.getColumnLayoutItems(Arrays.asList("summary", "priority", "customfield_10000"), true)));
		assertEquals("[summary@0, priority@1]",
				ids(new ColumnLayoutHelper().getColumnLayoutItems(Arrays.asList("summary", "priority"), false)));
	}

	@Test
	void unknownOrNoFieldsFallBackToTheDefaultLayout() throws Exception {
		ColumnLayoutHelper helper = new ColumnLayoutHelper();
		// An unknown field id falls back to the default layout; with hiding on, priority drops out
		// but assignee keeps position 3, unlike the preset case, which closes the gap.
		assertEquals("[summary@0, status@1, assignee@3]", ids(helper.getColumnLayoutItems(Arrays.asList("nothing"), true)));
		assertEquals("[summary@0, status@1, priority@2, assignee@3]", ids(helper.getColumnLayoutItems("nopreset", false)));
		assertEquals(Arrays.asList("summary", "status", "priority", "assignee"), helper.getDefaultFieldIds());
	}
}

// Stand-in for Jira's API: the saved filters of the settings
// (filter.<id>.name|description|jql|favourites).
package com.atlassian.jira.bc.filter;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Settings;

public class SearchRequestService {
	private final Settings settings;
	private final Map<Long, SearchRequest> filters = new TreeMap<>();

	public SearchRequestService(Settings settings) {
		this.settings = settings;
		for (String key : settings.stringPropertyNames())
			if (key.matches("filter\\.\\d+\\.name")) {
				String prefix = key.substring(0, key.length() - "name".length());
				Long id = Long.valueOf(prefix.substring("filter.".length(), prefix.length() - 1));
				filters.put(id, new SearchRequest(id, settings.getProperty(key), settings.getProperty(prefix + "description"),
						settings.getProperty(prefix + "jql")));
			}
	}

	public SearchRequest getFilter(JiraServiceContextImpl serviceContext, Long id) {
		// The service context is ignored, so unlike Jira, no check is made that its user may see
		// the filter.
		return filters.get(id);
	}

	public Collection<SearchRequest> getFavouriteFilters(ApplicationUser user) {
		List<SearchRequest> result = new ArrayList<>();
		for (SearchRequest filter : filters.values())
			if (user != null && settings.list("filter." + filter.getId() + ".favourites").contains(user.getKey()))
				result.add(filter);
		return result;
	}
}

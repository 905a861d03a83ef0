/*
 * Turns a saved Jira filter into a JAXB-serialisable option entry. The filter name becomes label,
 * its id as text becomes value, and its description becomes title, while match carries a
 * caller-supplied string alongside.
 */
package com.privedex.ssc.rest.filter;

import com.atlassian.jira.issue.search.SearchRequest;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class FilterSelectOption {
	@XmlElement
	private final String label;
	
	@XmlElement
	private final String value;
	
	@XmlElement
	private final String title;
	
	@XmlElement
	private final String match;
	
	@SuppressWarnings("unused")
	private FilterSelectOption() {
		label = null;
		value = null;
		title = null;
		match = null;
	}
	
	public FilterSelectOption(SearchRequest request, String match) {
		label = request.getName();
		// The request must have a non-null id, or toString() throws NullPointerException.
		value = request.getId().toString();			
		title = request.getDescription();
		this.match = match;
	}
	
	public FilterSelectOption(SearchRequest request) {
		this(request, null);
	}
}

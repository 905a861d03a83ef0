/*
 * Carries a saved Jira filter to JAXB serialisation as three strings: its name, its id as text,
 * and its description under title.
 */
package com.privedex.ssc.rest.filter;

import com.atlassian.jira.issue.search.SearchRequest;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class FilterName {
	@XmlElement
	private final String name;
	
	@XmlElement
	private final String id;
	
	@XmlElement
	private final String title;
	
	@SuppressWarnings("unused")
	private FilterName() {
		name = null;
		id = null;
		title = null;
	}

	public FilterName(SearchRequest request) {
		name = request.getName();
		// The request must have a non-null id, or toString() throws NullPointerException.
		id = request.getId().toString();			
		title = request.getDescription();
	}
}

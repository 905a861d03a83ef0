// Stand-in for Jira's API: a plain check, not Jira's grammar. A query passes when its
// double quotes and parentheses balance and it does not end in AND, OR, NOT or a comparison operator.
package com.atlassian.jira.jql.parser;

public class JqlQueryParser {
	public String parseQuery(String query) throws JqlParseException {
		int depth = 0;
		boolean quoted = false;
		for (char c : query.toCharArray()) {
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')' && --depth < 0)
				break;
		}
		if (quoted || depth != 0)
			throw new JqlParseException("Unbalanced quotes or parentheses: " + query);
		if (query.matches("(?is).*(\\b(AND|OR|NOT|IN|IS)|[=<>~])\\s*"))
			throw new JqlParseException("Incomplete query: " + query);
		return query.trim();
	}
}

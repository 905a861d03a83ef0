// Stand-in for Jira's API: one field of a field layout; the plugin only passes it on.
package com.atlassian.jira.issue.fields.layout.field;

public class FieldLayoutItem {
}

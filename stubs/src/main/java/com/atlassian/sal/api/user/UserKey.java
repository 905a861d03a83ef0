// Stand-in for Jira's API (SAL): the key of a user.
package com.atlassian.sal.api.user;

public record UserKey(String stringValue) {
}

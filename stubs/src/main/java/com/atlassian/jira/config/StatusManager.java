// Stand-in for Jira's API: a service the plugin only receives or imports, with no members it calls.
package com.atlassian.jira.config;

public class StatusManager {
}

// Stand-in for Jira's API (SAL): told when the host has started and stops.
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {
	void onStart();

	void onStop();
}

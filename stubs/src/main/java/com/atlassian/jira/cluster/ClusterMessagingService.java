// Stand-in for Jira's API: keeps the listeners of each channel. This host is a
// single node, so sendRemote reaches no other node and only logs; deliver hands a message from another node
// to the listeners of its channel.
package com.atlassian.jira.cluster;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterMessagingService {
	private static final Logger log = LoggerFactory.getLogger(ClusterMessagingService.class);
	private final Map<String, Set<ClusterMessageConsumer>> listeners = new ConcurrentHashMap<>();

	public void registerListener(String channel, ClusterMessageConsumer consumer) {
		listeners.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(consumer);
	}

	public void unregisterListener(String channel, ClusterMessageConsumer consumer) {
		listeners.getOrDefault(channel, ConcurrentHashMap.newKeySet()).remove(consumer);
	}

	public void sendRemote(String channel, String message) {
		log.info("Single node: no other node receives " + message + " on " + channel);
	}

	public void deliver(String channel, String message, String senderId) {
		for (ClusterMessageConsumer consumer : listeners.getOrDefault(channel, Set.of()))
			consumer.receive(channel, message, senderId);
	}
}

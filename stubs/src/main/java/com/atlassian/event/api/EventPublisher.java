// Stand-in for Jira's API (atlassian-event): calls the @EventListener methods of the
// registered listeners whose one parameter takes the event.
package com.atlassian.event.api;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class with a working body in this stub, whereas atlassian-event declares EventPublisher as an
 * interface.
 */
public class EventPublisher {
	private static final Logger log = LoggerFactory.getLogger(EventPublisher.class);
	private final Set<Object> listeners = ConcurrentHashMap.newKeySet();

	public void register(Object listener) {
		listeners.add(listener);
	}

	public void unregister(Object listener) {
		listeners.remove(listener);
	}

	public void publish(Object event) {
		for (Object listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						log.error("Listener " + method + " failed on " + event, e);
					}
				}
	}
}

package com.bellano.api;

/**
 * A screen that keeps the ids of its requests so it can cancel them when it goes away.
 */
public interface RequestTracker {
	void addIdToQueue(Integer id);
}

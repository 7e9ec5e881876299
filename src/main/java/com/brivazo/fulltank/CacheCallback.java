package com.brivazo.fulltank;

/**
 * Receives the cached copy of a response, on the main thread, before the network answer arrives.
 * Nothing is delivered when there is no copy or the network answered first.
 */
public interface CacheCallback<T> {
	void onCacheData(T data);
}

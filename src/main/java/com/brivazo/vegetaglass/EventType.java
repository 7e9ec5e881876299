package com.brivazo.vegetaglass;

/**
 * Kinds of analytics events.
 */
public enum EventType {
	Page, Event, System, Crash, WebCrash
}

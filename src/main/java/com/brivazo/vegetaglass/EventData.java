package com.brivazo.vegetaglass;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting to be written to the log file; toString gives one line per event.
 */
public class EventData {
	private final List<Event> events = new ArrayList<Event>();

	public synchronized void addEvent(Event event) {
		events.add(event);
	}

	public synchronized int getEventSize() {
		return events.size();
	}

	public synchronized void clear() {
		events.clear();
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		for (Event event : events) {
			sb.append(event).append('\n');
		}
		return sb.toString();
	}
}

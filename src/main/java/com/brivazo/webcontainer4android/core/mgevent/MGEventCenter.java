package com.brivazo.webcontainer4android.core.mgevent;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web container's event registry: handlers registered for an event run, in order, on the
 * thread that triggers it. A handler may unregister itself while it runs.
 */
public class MGEventCenter {
	private static final String TAG = "MGEventCenter";
	private static final Map<MGEvent, List<MGEventHandler>> handlers = new HashMap<MGEvent, List<MGEventHandler>>();

	public static synchronized void registEvent(MGEvent event, MGEventHandler handler) {
		List<MGEventHandler> list = handlers.get(event);
		if (list == null) {
			list = new ArrayList<MGEventHandler>();
			handlers.put(event, list);
		}
		if (!list.contains(handler)) {
			list.add(handler);
		}
	}

	public static synchronized void unRegisterEvent(MGEvent event, MGEventHandler handler) {
		List<MGEventHandler> list = handlers.get(event);
		if (list != null) {
			list.remove(handler);
		}
	}

	public static void triggerEvent(MGEvent event, MGEventParam param) {
		List<MGEventHandler> list;
		synchronized (MGEventCenter.class) {
			list = handlers.get(event) == null ? new ArrayList<MGEventHandler>()
					: new ArrayList<MGEventHandler>(handlers.get(event));
		}
		for (MGEventHandler handler : list) {
			try {
				handler.handle(param);
			} catch (Exception e) {
				Log.e(TAG, "event handler failed", e);
			}
		}
	}
}

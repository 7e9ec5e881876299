package com.brivazo.vegetaglass;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one background thread all analytics work runs on, in order.
 */
public class VegetaGlassThread {
	private static final ExecutorService service = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "vegetaglass");
			t.setDaemon(true);
			return t;
		}
	});

	public static ExecutorService getService() {
		return service;
	}
}

/*
 * Keeps one shared instance that appends text to a single file named with PREFIX in the app's
 * private files directory. It also lists every file there whose name starts with PREFIX. Both
 * methods lock the instance, so an append and a listing never overlap.
 */
package com.brivazo.manager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The analytics log: event lines appended to a file in the app's private files dir until they are
 * uploaded.
 */
public class LogFileManager {
	static final String PREFIX = "vegetaglass_";
	private static LogFileManager instance;
	private final Context context;

	private LogFileManager(Context context) {
		this.context = context;
	}

	public static synchronized LogFileManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogFileManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public synchronized void writeFile(String lines) {
		// Null or empty input returns before the file is opened, so no empty file is created.
		if (lines == null || lines.length() == 0) {
			return;
		}
		try {
			FileOutputStream out = context.openFileOutput(PREFIX + "events.log", Context.MODE_APPEND);
			try {
				out.write(lines.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized ArrayList<File> getLogFileList() {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = context.getFilesDir().listFiles();
		// listFiles returns null when the directory cannot be read, which yields an empty list.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().startsWith(PREFIX)) {
				list.add(files[i]);
			}
		}
		return list;
	}
}

package com.bellano.framework;

import android.content.Context;

import com.bellano.app.MGApp;
import com.bellano.framework.model.FileSpec;
import com.bellano.framework.model.SiteSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the classes of one downloaded code file (a jar of class files), after the app's own. One
 * loader per file, kept until clean().
 */
public class MyClassLoader extends ClassLoader {
	private static final Map<String, MyClassLoader> sLoaders = new HashMap<String, MyClassLoader>();
	private final File mJar;

	private MyClassLoader(File jar) {
		super(MyClassLoader.class.getClassLoader());
		mJar = jar;
	}

	/** The loader of the file, or null when the file has not been downloaded. */
	public static synchronized MyClassLoader getClassLoader(Context context, SiteSpec site, FileSpec file) {
		RepositoryManager repository = MGApp.sApp.getDynamicFramework().repositoryManager();
		File jar = repository.getFile(file);
		MyClassLoader loader = sLoaders.get(jar.getPath());
		if (loader == null && repository.isReady(file)) {
			loader = new MyClassLoader(jar);
			sLoaders.put(jar.getPath(), loader);
		}
		return loader;
	}

	public static synchronized void clean() {
		sLoaders.clear();
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			ZipFile zip = new ZipFile(mJar);
			try {
				ZipEntry entry = zip.getEntry(name.replace('.', '/') + ".class");
				if (entry != null) {
					InputStream in = zip.getInputStream(entry);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					byte[] bytes = out.toByteArray();
					return defineClass(name, bytes, 0, bytes.length);
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			throw new ClassNotFoundException(name, e);
		}
		throw new ClassNotFoundException(name);
	}
}

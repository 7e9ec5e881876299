/*
 * Both public methods open a stream and pass it to the private one, which optionally deletes the
 * folder, recreates it and writes each zip entry below it; closing the ZipInputStream in finally
 * also closes the source stream.
 */
package com.brivazo.webcontainer4android.core.util;

import android.content.Context;

import com.brivazo.fulltank.util.CacheUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a web component package (from the app's assets or a file) into a folder; clearFirst
 * empties the folder before. An entry that would land outside the folder is refused.
 */
public class ZipUtil {
	public static void unZip(Context context, String assetName, String destDir, boolean clearFirst) throws IOException {
		unZip(context.getAssets().open(assetName), destDir, clearFirst);
	}

	public static void unZip(String zipPath, String destDir, boolean clearFirst) throws IOException {
		unZip(new FileInputStream(zipPath), destDir, clearFirst);
	}

	private static void unZip(InputStream in, String destDir, boolean clearFirst) throws IOException {
		File dest = new File(destDir);
		if (clearFirst) {
			CacheUtil.deleteFile(dest);
		}
		dest.mkdirs();
		// The trailing separator stops a sibling sharing the prefix, such as dest web against an
		// entry resolving into web2, from passing the check below.
		String base = dest.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File out = new File(dest, entry.getName());
				// Canonical paths resolve .. segments, so an entry named ../x resolves outside
				// dest and fails here.
				if (!out.getCanonicalPath().startsWith(base)) {
					throw new IOException("bad entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// File entries can arrive without their folder entries, so each parent is created
				// first.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					for (int n; (n = zip.read(buf)) > 0; ) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}

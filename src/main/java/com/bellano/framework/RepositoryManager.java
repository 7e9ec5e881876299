package com.bellano.framework;

import android.content.Context;
import android.util.Log;

import com.bellano.api.BaseApi;
import com.bellano.api.MGDyCallback;
import com.bellano.framework.model.FileSpec;
import com.brivazo.webcontainer4android.core.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * The downloaded code files: each in its own directory under <filesDir>/repo, named by its MD5,
 * so a new version of a file never overwrites the one a loader has open.
 */
public class RepositoryManager {
	private final File mRoot;

	public RepositoryManager(Context context) {
		mRoot = new File(context.getFilesDir(), "repo");
	}

	public File getDirByFid(FileSpec file) {
		return new File(mRoot, file.id());
	}

	public File getFile(FileSpec file) {
		return new File(getDirByFid(file), file.md5() + ".jar");
	}

	/** Whether the file is here with the bytes its MD5 names. */
	public boolean isReady(FileSpec file) {
		File f = getFile(file);
		if (!f.isFile()) {
			return false;
		}
		try {
			return file.md5().equalsIgnoreCase(MD5Util.getFileMD5String(f));
		} catch (Exception e) {
			return false;
		}
	}

	/** Downloads the file and keeps it when its MD5 matches; the callback may be null. */
	public void download(final FileSpec file, final MGDyCallback callback) {
		BaseApi.getInstance().postForByte(file.url(), null, new MGDyCallback() {
			@Override
			public void onSuccess(byte[] bytes) {
				try {
					if (!file.md5().equalsIgnoreCase(hex(MessageDigest.getInstance("MD5").digest(bytes)))) {
						throw new IllegalStateException("md5 mismatch: " + file.id());
					}
					File dir = getDirByFid(file);
					dir.mkdirs();
					File temp = new File(dir, file.md5() + ".tmp");
					FileOutputStream out = new FileOutputStream(temp);
					try {
						out.write(bytes);
					} finally {
						out.close();
					}
					if (!temp.renameTo(getFile(file))) {
						throw new IllegalStateException("cannot store " + file.id());
					}
				} catch (Exception e) {
					Log.w("loader", "fail to download " + file.id(), e);
					onFailure(0, e.toString());
					return;
				}
				if (callback != null) {
					callback.onSuccess(bytes);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (callback != null) {
					callback.onFailure(code, msg);
				}
			}
		});
	}

	static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

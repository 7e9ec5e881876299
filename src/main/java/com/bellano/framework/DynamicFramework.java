package com.bellano.framework;

import android.content.Context;
import android.util.Log;

import com.bellano.framework.model.FileSpec;
import com.bellano.framework.model.SiteSpec;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's dynamic modules: the site config saved in <filesDir>/repo/site.txt and the code files
 * it names, kept by the repository manager.
 */
public class DynamicFramework {
	private final Context mContext;
	private RepositoryManager mRepositoryManager;

	public DynamicFramework(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mRepositoryManager = new RepositoryManager(mContext);
	}

	/** The saved site, or null when there is none or it doesn't parse. */
	public SiteSpec readSite() {
		File file = new File(new File(mContext.getFilesDir(), "repo"), "site.txt");
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] bytes = new byte[(int) file.length()];
				int n = 0;
				while (n < bytes.length) {
					int r = in.read(bytes, n, bytes.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return new SiteSpec(new JSONObject(new String(bytes, 0, n, "UTF-8")));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public RepositoryManager repositoryManager() {
		return mRepositoryManager;
	}

	public void reNewRepositoryManager() {
		mRepositoryManager = new RepositoryManager(mContext);
	}

	/**
	 * Fetches the product's site config, saves it, then downloads each code file it names that is
	 * not here yet.
	 */
	public void update(String productName, HashMap<String, String> params) {
		new ConfigDownloadWorker(mContext, productName, params) {
			@Override
			public void onSuccess() {
				SiteSpec site = readSite();
				if (site != null) {
					for (FileSpec file : site.files()) {
						if (!mRepositoryManager.isReady(file)) {
							mRepositoryManager.download(file, null);
						}
					}
				}
			}

			@Override
			public void onFail(Exception e) {
				Log.w("loader", "site config not updated", e);
			}
		};
	}
}

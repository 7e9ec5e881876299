/*
 * Downloads H5 cache packages into the cache directory and compares version strings to decide
 * whether a module needs updating. downloadWebCache hands the work to TaskManager as an
 * asynchronous task that names beginToDownLoad. That method streams the response into a temporary
 * file, checks that the target stays inside the cache directory, and renames the file into place.
 * The callback given to the constructor is passed with each task. The version helpers compare a
 * locally stored component's version with a server version after stripping dots and padding.
 */
package com.brivazo.webcontainer4android;

import android.content.Context;
import android.util.Log;

import com.brivazo.webcontainer4android.core.asyn.Callback;
import com.brivazo.webcontainer4android.core.entity.CheckUpdateData;
import com.brivazo.webcontainer4android.core.entity.WebComponent;
import com.brivazo.webcontainer4android.core.manager.CacheManager;
import com.brivazo.fulltank.manager.TaskManager;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.LOG;

/**
 * 下载小蘑菇H5缓存包
 *
 */
@SuppressWarnings("ALL")
public class MGWebCacheDownloader {
    private static final String TAG = "MGWebCacheDownloader";


    private Callback callback;

    /**
     * Stored and passed with every task started by downloadWebCache.
     */
    public MGWebCacheDownloader(Callback callback) {
        this.callback = callback;
    }

    /**
     * 下载小蘑菇H5缓存包
     *
     * @param moduleInfo {@link com.brivazo.webcontainer4android.core.entity.CheckUpdateData.ModuleInfo}
     */
    public void downloadWebCache(CheckUpdateData.ModuleInfo moduleInfo, final Context context) {

        if (moduleInfo == null) {
            return;
        }
        // The target method is named by a string, with context and moduleInfo as its arguments.
        // This call is therefore tied to beginToDownLoad's name and parameter order.
        TaskManager.getInstance().startAsynTask("downloadWebCache", false, callback, this, "beginToDownLoad", context, moduleInfo);
    }


    /**
     * 网络下载
     * @param moduleInfo  {@link com.brivazo.webcontainer4android.core.entity.CheckUpdateData.ModuleInfo}
     *
     */
    public CheckUpdateData.ModuleInfo beginToDownLoad(Context context, CheckUpdateData.ModuleInfo moduleInfo) {
        // Returns moduleInfo when the package was saved. Returns null on a non-200 response, an id
        // that escapes the cache directory, a failed rename or any exception.
        int count;
        URL url;
        {
            FileOutputStream output = null;
            File tmpFile = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            byte[] bytes = new byte[4096];
            try{
                url = new URL(moduleInfo.url);
                connection =
                        (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error
                // report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LOG.e(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    return null;
                }

                // download the file
                input = connection.getInputStream();

                File cacheDir = CacheManager
                        .getInstance(context).getCacheDir();
                // The package is saved as the id plus ".amr" inside the cache directory, so the id
                // controls the file name.
                String savepath = cacheDir.getPath()
                        + "/" + moduleInfo.id + ".amr";
                // Rejects ids whose canonical path falls outside the cache directory, such as an
                // id containing "../".
                if (!isInsideDir(cacheDir, new File(savepath))) {
                    LOG.e(TAG, "Invalid module id: " + moduleInfo.id);
                    return null;
                }
                // The package is written to a temporary file that then replaces any existing
                // package for the same id.
                tmpFile = new File(savepath + ".tmp");
                output = new FileOutputStream(tmpFile);

                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                while ((count = input.read(bytes)) != -1) {
                    output.write(bytes, 0, count);
                }
                output.close();
                // Set to null so the finally block does not close the stream a second time.
                output = null;
                if (!tmpFile.renameTo(new File(savepath))) {
                    LOG.e(TAG, "Failed to save " + savepath);
                    return null;
                }
                // Set to null only after a successful rename. On any earlier return or exception,
                // the finally block deletes the partial or leftover temporary file.
                tmpFile = null;

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (tmpFile != null)
                    tmpFile.delete();

                if (connection != null)
                    connection.disconnect();
            }
        }
        return moduleInfo;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // A separator is appended so that a sibling path such as /data/cacheX/a does not match the
        // base /data/cache. getCanonicalPath may throw IOException, which the catch in
        // beginToDownLoad turns into null.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 是否需要更新
     *
     * @param versionCode 服务器发来的版本号
     * @return boolean
     */
    private boolean needUpdate(String uid, String versionCode, Context context) {

        WebComponent webComponent = WebComponentManager
                .getInstance(context).getWebComponent(uid);

        // A component with no local record always needs updating.
        if (webComponent == null) {
            return true;
        } else {
            return isNeedUpdateByVersion(webComponent.version, versionCode);
        }
    }

    /**
     * @param nativeVersion 本地版本
     * @param severVersion  服务器版本
     * @return true if should update
     */
    private boolean isNeedUpdateByVersion(String nativeVersion,
                                          String severVersion) {
        boolean isNeedUpDate = false;
        String oNativeVersion = nativeVersion;
        String oSeverVersion = severVersion;
        try {

            // Dots are removed and the shorter string is padded with trailing zeros before an
            // integer comparison. For example, "1.2.3" against "1.3" gives 123 against 130, so an
            // update is needed.
            if (nativeVersion.contains(".")) {
                nativeVersion = nativeVersion.replace(".", "");
            }

            if (severVersion.contains(".")) {
                severVersion = severVersion.replace(".", "");
            }

            int nativeLength = nativeVersion.length();
            int severLength = severVersion.length();

            if (nativeLength >= severLength) {
                for (int i = 0; i < nativeLength - severLength; i++) {
                    severVersion = severVersion + "0";
                }
            } else {
                for (int i = 0; i < severLength - nativeLength; i++) {
                    nativeVersion = nativeVersion + "0";
                }
            }

            // Non-numeric parts, or values too large for an int, throw here. The catch then asks
            // for an update whenever the original strings differ.
            int nativeVersionInt = Integer.parseInt(nativeVersion);
            int severVersionInt = Integer.parseInt(severVersion);

            LOG.e(TAG, "nativeVersion = " + nativeVersionInt);
            LOG.e(TAG, "severVersion = " + severVersionInt);
            if (nativeVersionInt < severVersionInt) {
                isNeedUpDate = true;
            }
        } catch (Exception e) {
            if (!oNativeVersion.equals(oSeverVersion)) {
                isNeedUpDate = true;
            }
        }
        return isNeedUpDate;
    }
}

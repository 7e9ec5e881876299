/*
 * Keeps the local emoji packs up to date. getEmojiConfigsFromServer triggers EmojiConfigTask,
 * whose callback parses the JSON list of tab configs, compares each with the locally parsed Emoji
 * groups and downloads a zip for each group whose version is newer. DownloadUtil reports each
 * result to a main-looper handler, which checks the MD5, unzips the file and removes the config
 * from the pending list. Once that list is empty, it writes all configs to tabconfigs.json and
 * refreshes EmojiParser. Static fields carry state between these steps, and mIsStartingDownload
 * blocks a second request until every download has reported. copyAssetsToLocal separately copies
 * the bundled emoji assets to the data directory, recording success in shared preferences.
 */
package com.brivazo.im.libs.emoji.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivazo.im.download.DownloadUtil;
import com.brivazo.im.libs.emoji.model.Emoji;
import com.brivazo.im.log.Logger;
import com.brivazo.im.sp.IMSharedPreferences;
import com.brivazo.im.task.TaskCallback;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.EmojiConfigTask;
import com.brivazo.im.task.biz.entity.EmojiConfigMeta;
import com.brivazo.im.utils.FileUtil;
import com.brivazo.im.utils.MD5Util;
import com.brivazo.im.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EmojiHelper {

    /**
     * Message codes the download handler reacts to; on success msg.obj is the downloaded file's
     * path.
     */
    private static final int HANDLER_DOWNLOAD_FINISH = 2;
    private static final int HANDLER_DOWNLOAD_FAILED = 3;

    private static final String TAG = "EmojiHelper";
    private static final String SP_KEY = "assets_in_sdcard";
    private static final String SP_NAME = "copy_assets";
    /**
     * Legacy storage location on the SD card, removed by delHistoryEmojiSaveFile.
     */
    private static final String EMOJI_HISTORY_DOWNLOAD_PATH = FileUtil.getSDCardPath()
                                                                + "MGJ-IM" + File.separator + "emoji/";
    /**
     * Example: group 3 at version 2 gives ".../emoji/group3-2.zip"; a finished download is
     * recognised only if its path equals this string exactly.
     */
    private static final String EMOJI_DOWNLOAD_FILE_FORMAT = FileUtil.getDataFilePath()
                                                             + "MGJ-IM" + File.separator + "emoji/group%d-%d.zip";
    private static final String EMOJI_ZIP_FILE_FORMAT = "group%d-%d.zip";
    private static final String EMOJI_TABCONFIGS_PATH = FileUtil.getDataFilePath()
                                                        + "MGJ-IM" + File.separator + "emoji/tabconfigs.json";
    private static final String EMOJI_DOWNLOAD_PATH = FileUtil.getDataFilePath() + "MGJ-IM" + File.separator + "emoji";

    /**
     * Configs whose zip has not yet been verified and unzipped; the final write happens only when
     * this list is empty.
     */
    private static List<EmojiConfigMeta.TabConfig> mNeedUpdate;
    private static List<EmojiConfigMeta.TabConfig> mTabConfigs;
    private static String mJsonConfigs;
    /**
     * Guard against overlapping rounds; it is cleared when every download has reported, or on any
     * early exit from the callback.
     */
    private static boolean mIsStartingDownload = false;
    private static int mCount = 0;
    /**
     * Number of downloads started this round; mCount counts reports against it.
     */
    private static int mCountOfNeedDownload;
    private static Context mContext;
    private static List<Emoji> mEmojis;

    private static Handler mHandler =
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case HANDLER_DOWNLOAD_FINISH:
                            String fileName = (String) msg.obj;
                            handleDownloadFile(fileName);
                            // Both success and failure count, so the guard is lifted even when
                            // some downloads fail.
                            mCount++;
                            if (mCount == mCountOfNeedDownload) {
                                mCount = 0;
                                mIsStartingDownload = false;
                            }
                            break;
                        case HANDLER_DOWNLOAD_FAILED:
                            mCount++;
                            if (mCount == mCountOfNeedDownload) {
                                mCount = 0;
                                mIsStartingDownload = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * 请求最新的Emoji配置列表
     * @param context
     */
    public static void getEmojiConfigsFromServer(Context context) {
        try {
            // Returns at once while an earlier round has not finished.
            if (mIsStartingDownload) {
                return;
            }

            mIsStartingDownload = true;
            mContext = context;
            try {
                // Snapshot of the local groups used by isGroupConfigChanged; if it stays null,
                // every server group counts as changed.
                mEmojis = EmojiParser.getInstance(context).getmEmojis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            EmojiConfigTask task = new EmojiConfigTask();
            task.setCallBack(new EmojiConfigCallback());
            TaskManager.getInstance().trigger(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleDownloadFile(String fileName) {
        if (isDownloadFileRight(fileName)) {
            int subIndex = 0;
            try {
                // Strips the extension to get the unzip directory, e.g. ".../group3-2.zip" unzips
                // into ".../group3-2".
                if ((subIndex = fileName.lastIndexOf(".")) > 0) {
                    String savedDirPath = fileName.substring(0, subIndex);
                    ZipUtils.unZipFolder(fileName, savedDirPath);
                    String localFile = null;
                    // The break right after remove stops the for-each before its iterator is used
                    // again, which avoids ConcurrentModificationException.
                    for (EmojiConfigMeta.TabConfig configMeta : mNeedUpdate) {
                        localFile = String.format(Locale.US, EMOJI_DOWNLOAD_FILE_FORMAT, configMeta.groupId, configMeta.groupVersion);
                        if (TextUtils.equals(fileName, localFile)) {
                            mNeedUpdate.remove(configMeta);
                            break;
                        }
                    }

                    // Only the last verified group leaves the list empty, so the config file is
                    // rewritten and emojis refreshed once per round.
                    if (replaceTabConfigsFile()) {
                        EmojiParser.reFreshEmojis(mContext);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // 删除zip文件
        File fileToDelete = new File(fileName);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
    }

    private static boolean isDownloadFileRight(String fileName) {
        boolean result = false;

        // A path that matches no pending config leaves the result false.
        for (EmojiConfigMeta.TabConfig config : mNeedUpdate) {
            String localFile = String.format(Locale.US, EMOJI_DOWNLOAD_FILE_FORMAT, config.groupId, config.groupVersion);
            if (TextUtils.equals(fileName, localFile)) {
                // The server hash is lowercased before the exact string comparison with the local
                // file's hash.
                String fileMD5Server = config.md5.toLowerCase(Locale.US);
                String fileMD5Local = MD5Util.getFileMD5(fileName, true);
                result = TextUtils.equals(fileMD5Local, fileMD5Server);
                break;
            }
        }
        return result;
    }

    private static boolean replaceTabConfigsFile() {
        boolean result = false;
        // Writes the whole server list (mTabConfigs), not only the changed groups, and only when
        // nothing is pending.
        if (mNeedUpdate.size() == 0) {
            Gson gson = new Gson();
            String downloadedJson = gson.toJson(mTabConfigs);
            try {
                FileOutputStream output = new FileOutputStream(EMOJI_TABCONFIGS_PATH);
                byte[] bytes = downloadedJson.getBytes(Charset.forName("UTF-8"));
                try {
                    output.write(bytes);
                    output.flush();
                } finally {
                    output.close();
                }
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    static class EmojiConfigCallback implements TaskCallback {

        @Override
        public void callback(Object object) {
            try {
                mNeedUpdate = new ArrayList<>();
                mJsonConfigs = (String) object;
                // A null or "[]" response means there are no configs; the guard is released and
                // nothing is written.
                if (mJsonConfigs != null && !TextUtils.equals(mJsonConfigs, "[]")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<EmojiConfigMeta.TabConfig>>() {
                    }.getType();
                    mTabConfigs = gson.fromJson(mJsonConfigs, type);
                    // Gson yields null for JSON such as "null", so this check ends the round
                    // instead of crashing on iterator().
                    if (mTabConfigs == null) {
                        mIsStartingDownload = false;
                        return;
                    }
                    Iterator<EmojiConfigMeta.TabConfig> iterator = mTabConfigs.iterator();
                    while (iterator.hasNext()) {
                        EmojiConfigMeta.TabConfig config = iterator.next();
                        // Null entries are removed so that they are not serialised into
                        // tabconfigs.json later.
                        if (config == null) {
                            iterator.remove();
                            continue;
                        }

                        if (isGroupConfigChanged(config)) {
                            mNeedUpdate.add(config);
                            continue;
                        }
                    }

                    if (mNeedUpdate.size() != 0) {
                        // The count is fixed before any download starts, so the handler can tell
                        // when the last one reports.
                        mCountOfNeedDownload = mNeedUpdate.size();
                        for (EmojiConfigMeta.TabConfig download : mNeedUpdate) {
                            DownloadUtil.download(download.downloadUrl, 1,
                                    EMOJI_DOWNLOAD_PATH,
                                    String.format(Locale.US, EMOJI_ZIP_FILE_FORMAT, download.groupId, download.groupVersion),
                                    mHandler);
                        }
                    } else {
                        // With nothing to download, the server list is still written and the
                        // emojis refreshed right away.
                        if (replaceTabConfigsFile()) {
                            EmojiParser.reFreshEmojis(mContext);
                        }
                        mIsStartingDownload = false;
                    }
                } else {
                    mIsStartingDownload = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mIsStartingDownload = false;
            }
        }
    }

    private static boolean isGroupConfigChanged(EmojiConfigMeta.TabConfig config) {
        boolean result = true;
        if (config == null) {
            return false;
        }

        // With no local groups known, every server group needs downloading.
        if (mEmojis == null || mEmojis.size() == 0) {
            return result;
        }

        for (Emoji emoji : mEmojis) {
            if (emoji.groupId == config.groupId) {
                // A group is current when its local version is at least the server's; local 2
                // against server 3, or a group missing locally, counts as changed.
                if (emoji.version >= config.groupVersion) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    // 拷贝assets中的表情文件到本地目录
    public static void copyAssetsToLocal(Context context) {
        // Deleting the legacy folder also clears the preference, so the assets are copied again.
        delHistoryEmojiSaveFile(context);
        boolean isOver = IMSharedPreferences.getBooleanExtra(context,SP_NAME,SP_KEY,false);
        if(!isOver){
            CopyAssetsThread thread = new CopyAssetsThread(context);
            thread.start();
            try {
                // join blocks the caller until the copy finishes, so the thread gives no
                // concurrency here.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static void delHistoryEmojiSaveFile(Context context){
        File file = new File(EMOJI_HISTORY_DOWNLOAD_PATH);
        if(file!=null && file.exists()){
            FileUtil.delete(file);
            IMSharedPreferences.clearValue(context,SP_NAME);
        }
    }


    static class CopyAssetsThread extends Thread {
        private Context mContext;
        private static final String MGJ_FILE_PATH = FileUtil.getDataFilePath()
                                                    + "MGJ-IM" + File.separator;

        public CopyAssetsThread(Context context) {
            mContext = context;
        }

        public void run() {
            copyAssetsFiles();
        }

        private void copyAssetsFiles() {
            AssetManager assetManager = mContext.getAssets();
            String[] files = null;
            boolean isCopySuccess = true;
            try {
                files = assetManager.list("emoji");
                File dir = new File(MGJ_FILE_PATH);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                dir = new File(MGJ_FILE_PATH + "emoji");
                if (!dir.exists()) {
                    dir.mkdir();
                }

            } catch (IOException e) {
                Logger.e(TAG, "Failed to get asset file list:" + e);
            }

            for (String filename : files) {
                // Names containing a dot are copied as files; other names are treated as one-level
                // subdirectories.
                if (filename.contains(".")) {
                    copyFile(assetManager, filename);
                } else {
                    String[] betweenFiles;
                    File betweenFile;
                    try {
                        betweenFiles = assetManager.list("emoji/" + filename);
                        betweenFile = new File(MGJ_FILE_PATH + "emoji/" + filename + "/");
                        if (!betweenFile.exists()) {
                            betweenFile.mkdir();
                        }
                        for (String betweenFilename : betweenFiles) {
                            copyFile(assetManager, filename + "/" + betweenFilename);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Only a failure to list a subdirectory clears the success flag; copyFile
                        // errors are just logged.
                        isCopySuccess = false;
                    }
                }
            }

            if(isCopySuccess){
                // Once this is saved, copyAssetsToLocal skips the copy until the preference is
                // cleared.
                IMSharedPreferences.saveBooleanExtra(mContext,SP_NAME,SP_KEY,true);
            }

        }

        private void copyFile(AssetManager assetManager, String filename) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("emoji/" + filename);
                // A nested name such as "sub/a.png" lands inside the subdirectory created before
                // its files are copied.
                File outfile = new File(MGJ_FILE_PATH + "emoji/", filename);
                out = new FileOutputStream(outfile);
                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

            } catch (IOException e) {
                Logger.e(TAG, "copy non group files failed:" + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "FileOutputStream close failed:" + e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "FileOutputStream close failed:" + e);
                    }
                }
            }

        }

    }

}

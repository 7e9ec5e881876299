package com.brivazo.im.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.TypedValue;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.LoginUser;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the IM: file places of images, audio and the database, big-endian int bytes, links in text.
 */
public class CommonUtil {
    private static final Pattern URL = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
    private static final Pattern URI = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.\\-]*://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    /** Whether the task's top activity is the named class. */
    public static boolean isTopActivy(Context context, String className) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && className.equals(tasks.get(0).topActivity.getClassName());
        } catch (Exception e) {
            return false;
        }
    }

    /** Where a photo taken by the camera is kept. */
    public static String getImageSavePath(String name) {
        return dir(FileUtil.getSDCardPath() + "MGJ-IM" + File.separator + "image") + name;
    }

    /** A new file for a voice recording of the user. */
    public static String getAudioSavePath(String uid) {
        return dir(FileUtil.getDataFilePath() + "MGJ-IM" + File.separator + "audio" + File.separator + uid)
                + System.currentTimeMillis() + ".spx";
    }

    /** Where the image of a URL is kept. */
    public static String getImagePath(String url) {
        return dir(FileUtil.getDataFilePath() + "MGJ-IM" + File.separator + "image")
                + Integer.toHexString(url == null ? 0 : url.hashCode()) + ".jpg";
    }

    /** The kept image of a URL, or null when it is not there. */
    public static String getLocalImagePathByUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = getImagePath(url);
        return new File(path).exists() ? path : null;
    }

    /** Where the bubble-sized image of a URL is kept. */
    public static String getSmallerImagePath(String url) {
        return getImagePath(url).replace(".jpg", "_small.jpg");
    }

    /** The database of the logged-in user. */
    public static String getCurrentDBName() {
        LoginUser user = DataModel.getInstance().getLoginUser();
        return "mgj_im_" + (user == null ? "none" : user.getUserId()) + ".db";
    }

    public static int byteArray2int(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static byte[] intToBytes(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static int getUnsignedInt(byte b) {
        return b & 0xff;
    }

    /** Width in pixels of a voice bubble: 70 dp growing 6 dp a second, at most 200 dp. */
    public static int getAudioBkSize(int seconds, Context context) {
        float dp = Math.min(200, 70 + 6 * Math.max(0, seconds));
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The first http(s) link in the text, or null. */
    public static String matchUrl(String text) {
        return find(URL, text);
    }

    /** The first link of any scheme in the text, or null. */
    public static String matchUri(String text) {
        return find(URI, text);
    }

    private static String find(Pattern p, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = p.matcher(text);
        return m.find() ? m.group() : null;
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path + File.separator;
    }
}

package com.brivazo.im.utils;

import android.content.Context;
import android.os.Environment;

import com.brivazo.im.app.APPEntrance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the IM: the app's data folder, the external storage, reading and writing whole files.
 */
public class FileUtil {

    /** The app's files folder, ending in a separator. */
    public static String getDataFilePath() {
        Context ctx = APPEntrance.getInstance().getContext();
        File dir = ctx != null ? ctx.getFilesDir() : Environment.getDataDirectory();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The external storage, ending in a separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static boolean isSdCardAvailuable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A whole file, or null when it can't be read. */
    public static byte[] getFileContent(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file or a folder with everything in it. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        file.delete();
    }

    /** Keeps received voice data in a new file; returns its path, or "" when it can't be written. */
    public static String saveAudioResourceToFile(byte[] data) {
        File dir = new File(getDataFilePath() + "MGJ-IM" + File.separator + "audio");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + ".spx");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}

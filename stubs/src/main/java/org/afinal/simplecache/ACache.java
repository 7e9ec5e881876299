// Stand-in for the ASimpleCache library's ACache (org.afinal.simplecache, not on Maven Central):
// a small file cache under <cache dir>/ACache, one file per key. Each file starts with the time
// (ms) it expires, then a newline, then the value; an expired entry reads as absent and is deleted.
package org.afinal.simplecache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike ASimpleCache, this stub has no size or count limit and evicts nothing. A file is removed
 * only when it is read after it expires.
 */
public class ACache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        synchronized (sInstances) {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /** Keeps value for saveTime seconds. */
    public void put(String key, byte[] value, int saveTime) {
        if (key == null || value == null) {
            return;
        }
        synchronized (this) {
            if (!mDir.isDirectory() && !mDir.mkdirs()) {
                return;
            }
        }
        File file = fileFor(key);
        File tmp = new File(mDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        long expires = System.currentTimeMillis() + saveTime * 1000L;
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write((expires + "\n").getBytes(UTF_8));
            out.write(value);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public byte[] getAsBinary(String key) {
        if (key == null) {
            return null;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] data;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        int newline = -1;
        for (int i = 0; i < data.length && i < 21; i++) {
            if (data[i] == '\n') {
                newline = i;
                break;
            }
        }
        long expires;
        try {
            expires = newline > 0 ? Long.parseLong(new String(data, 0, newline, UTF_8)) : 0L;
        } catch (NumberFormatException e) {
            expires = 0L;
        }
        if (expires <= System.currentTimeMillis()) {
            file.delete();
            return null;
        }
        byte[] value = new byte[data.length - newline - 1];
        System.arraycopy(data, newline + 1, value, 0, value.length);
        return value;
    }

    public String getAsString(String key) {
        byte[] value = getAsBinary(key);
        return value != null ? new String(value, UTF_8) : null;
    }

    /**
     * Files here are named by the MD5 hex of the key and start with an expiry-time-and-newline
     * header. ASimpleCache names them by key.hashCode() and writes its own date header, so neither
     * reads the other's entries.
     */
    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            return new File(mDir, String.valueOf(key.hashCode()));
        }
    }
}

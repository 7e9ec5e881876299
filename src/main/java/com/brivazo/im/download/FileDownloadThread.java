package com.brivazo.im.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one byte range of a file into its place in the local file.
 */
public class FileDownloadThread extends Thread {
    private final URL url;
    private final File file;
    private final int start;
    private final int end;
    private volatile int downloadSize;
    private volatile boolean finished;
    private volatile boolean failed;

    public FileDownloadThread(URL url, File file, int start, int end) {
        this.url = url;
        this.file = file;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(start);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    downloadSize += n;
                }
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFailed() {
        return failed;
    }
}

/*
 * Extracts a zip archive entry by entry into a folder, checking each entry's resolved path first.
 */
package com.brivazo.im.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file.
 */
public class ZipUtils {

    /** Unpacks every entry under outDir; an entry that would land outside it is refused. */
    public static void unZipFolder(String zipFile, String outDir) throws Exception {
        File root = new File(outDir).getCanonicalFile();
        // The trailing separator makes /out accept /out/a but not /out2/a.
        String base = root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buf = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Canonical paths resolve .. and links before the check; an entry equal to the
                // root itself is allowed.
                File f = new File(root, e.getName()).getCanonicalFile();
                if (!f.equals(root) && !f.getPath().startsWith(base)) {
                    // Stops the whole unpacking; entries already written stay on disk.
                    throw new IOException("zip entry outside the folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Parents are made here too, since an archive may hold files without entries for
                // their folders.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}

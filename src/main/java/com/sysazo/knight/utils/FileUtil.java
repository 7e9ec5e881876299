package com.sysazo.knight.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * An empty file dir/name (the folders made as needed, an older file of that name replaced).
     */
    public static File createNewFile(String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}

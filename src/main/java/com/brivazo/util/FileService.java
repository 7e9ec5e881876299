/*
 * Keeps one FileService bound to the application context and reads or writes whole files by name
 * in the app's private files dir; fileIsExists instead checks any path as given.
 */
package com.brivazo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small files in the app's private files dir, read and written whole.
 */
public class FileService {
  private static FileService instance;
  private final Context context;

  private FileService(Context context) {
    this.context = context;
  }

  /** One instance per application. */
  public static synchronized FileService getInstance(Context context) {
    // The application context outlives activities; a context without one is kept as it is.
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    // A caller with a different application context gets a fresh instance in place of the old one.
    if (instance == null || instance.context != app) {
      instance = new FileService(app);
    }
    return instance;
  }

  public boolean fileIsExists(String path) {
    return new File(path).exists();
  }

  public String readDateFile(String fileName) throws IOException {
    FileInputStream in = context.openFileInput(fileName);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // Copies 4 KB at a time until read returns -1 at the end of the file.
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      return out.toString("UTF-8");
    } finally {
      in.close();
    }
  }

  /** mode as for Context.openFileOutput (0: replace the file). */
  public void writeDateFile(String fileName, byte[] data, int mode) throws IOException {
    FileOutputStream out = context.openFileOutput(fileName, mode);
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }
}

/*
 * Reads typed values from a JSON config file in the app's files directory, through a shared
 * FileService. getInstance builds one process-wide instance from the first context it receives.
 * Each getter checks by full path that the file exists, then rereads and parses the whole file by
 * its bare name, so each call sees the current content. A missing file, a parse failure or a bad
 * value is printed and gives the getter's default.
 */
package com.brivazo.util;

import android.content.Context;

import org.json.JSONObject;

public class ThousandSunnyConfig {
  protected static ThousandSunnyConfig thousandSunnyConfig = null;

  protected FileService fileService;
  protected final String thousandSunnyConfigPath;
  protected final String thousandSunnyConfigFileName;

  private ThousandSunnyConfig(Context context) {
    fileService = FileService.getInstance(context);
    thousandSunnyConfigFileName = "ThousandSunnyConfig.json";
    thousandSunnyConfigPath = context.getFilesDir().getAbsolutePath() + "/" + thousandSunnyConfigFileName;
  }

  public String getThousandSunnyConfigFileName() {
    return thousandSunnyConfigFileName;
  }

  /**
   * Synchronized, so concurrent first calls build only one instance; contexts passed on later
   * calls are ignored.
   */
  public static synchronized ThousandSunnyConfig getInstance(Context context) {
    if (thousandSunnyConfig == null) {
      thousandSunnyConfig = new ThousandSunnyConfig(context);
    }
    return thousandSunnyConfig;
  }

  public boolean fileIsExists() {
    return fileService.fileIsExists(thousandSunnyConfigPath);
  }

  /**
   * Returns null when the file is missing or does not parse.
   */
  public JSONObject getData() {
    JSONObject thousandSunnyConfig = null;
    if (fileService.fileIsExists(thousandSunnyConfigPath)) {
      try {
        thousandSunnyConfig = new JSONObject(fileService.readDateFile(thousandSunnyConfigFileName));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return thousandSunnyConfig;
  }

  /**
   * Returns false when the file is missing, the key is absent or holds JSON null, or reading
   * fails.
   */
  public boolean getBoolean(String key) {
    boolean whether = false;
    if (fileService.fileIsExists(thousandSunnyConfigPath)) {
      try {
        JSONObject thousandSunnyConfig = new JSONObject(fileService.readDateFile(thousandSunnyConfigFileName));
        if (!thousandSunnyConfig.isNull(key)) {
          whether = thousandSunnyConfig.getBoolean(key);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return whether;
  }

  public String getString(String key) {
    String whether = null;
    if (fileService.fileIsExists(thousandSunnyConfigPath)) {
      try {
        JSONObject thousandSunnyConfig = new JSONObject(fileService.readDateFile(thousandSunnyConfigFileName));
        if (!thousandSunnyConfig.isNull(key)) {
          whether = thousandSunnyConfig.getString(key);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return whether;
  }

  /**
   * Returns -1 for a missing file, an absent key or a failure, so a stored -1 cannot be told apart
   * from absence.
   */
  public long getLong(String key) {
    long whether = -1L;
    if (fileService.fileIsExists(thousandSunnyConfigPath)) {
      try {
        JSONObject thousandSunnyConfig = new JSONObject(fileService.readDateFile(thousandSunnyConfigFileName));
        if (!thousandSunnyConfig.isNull(key)) {
          whether = thousandSunnyConfig.getLong(key);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return whether;
  }

}

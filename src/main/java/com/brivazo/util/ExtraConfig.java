/*
 * Holds one static map of extra settings, replaced wholesale and read back as strings.
 */
package com.brivazo.util;

import java.util.Map;

public class ExtraConfig {
  public static Map info = null;

  public static void setInfo(Map i) {
    info = i;
  }

  public static String getString(String key) {
    return info == null || info.get(key) == null ? null : info.get(key).toString();
  }
}

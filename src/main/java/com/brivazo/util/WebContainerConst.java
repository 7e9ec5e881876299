/*
 * Groups string constants: event ids for the web container's statistics events, and one upload
 * address for crash reports.
 */
package com.brivazo.util;

public class WebContainerConst {

  /**
   * This inner class is not static, yet its constants are still reached as
   * WebContainerConst.EventID.NAME.
   */
  public class EventID {
    // which webview type is being used
    public static final String WEBVIEW_TYPE = "20000";
    // prepare the env of xwalk
    public static final String XWALK_PREPARE_TIME = "20001";

    public static final String PLUGIN_UNREGISTER_CRASH = "20002";
    public static final String PLUGIN_AJAX_CRASH = "20003";

    public static final String H5_UPDATE_CRASH = "20004";
    public static final String H5_UPDATE = "20005";
  }

  public static final String JNI_CRASH_UPLOAD_URL = "http://www.shop.example/mobile_applog/jnicrash";
}

package com.brivazo.mgshare;

import android.app.Activity;

import com.brivazo.mgshare.sharestrategy.shareparams.ShareParams;

/**
 * One share through MGShareManager whose result goes to the given listener (once) as well.
 */
public class MGShareUtils {

    public static void share(Activity activity, String target, String title, String content, String link, String img,
                             MGShareManager.ShareResultListerner listener) {
        MGShareManager.instance(activity).share(activity, new ShareParams(target, title, content, link, img), listener);
    }
}

package com.bellano.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixronex.utils.MGDebug;
import com.ixronex.utils.MetaDataReader;
import com.brivazo.woodpecker.Woodpecker;

import java.util.HashMap;

/**
 * 处理各种scheme跳转
 *
 */
public class MG2Uri {

    private static final String TAG = "MG2Uri";

    /**
     * Intent extra key under which toUriAct attaches the caller's params map, which may be null.
     */
    public static final String KEY_PARAMS = "mg2uri_key_params";

    public static final String KEY_REGULAR_PATTERN_LIST = "key_regular_pattern_list";

    public static final String KEY_REGULAR_REPLACE_LIST = "key_regular_replace_list";

    private static final String[][] LOCAL = {
            {"^mgj://shop\\?", "mgjloader://ShopIndexFragment?"},
            {"^mgj://shopdetail\\?", "mgjloader://ShopInfoFragment?"},
            {"^mgj://shoppro\\?", "mgjloader://ShopCouponFragment?"}
    };


    public static void toUriAct(Context context, String url) {
        toUriAct(context, url, null);
    }

    public static void toUriAct(Context context, String url, HashMap<String, String> params) {
        toUriAct(context, url, params, false);
    }

    public static void toUriAct(Context context, String url, HashMap<String, String> params, boolean clearTask) {
        // The host scheme comes from the "key_app_scheme" meta-data; without it nothing is
        // launched and only a log explains why.
        String scheme = MetaDataReader.readStringMetaDataFromApplication(context, "key_app_scheme");
        if (TextUtils.isEmpty(scheme)) {
            MGDebug.e(TAG, "scheme is empty, plz define it in ur manifests with meta-data");
            MGDebug.e(TAG, "eg.<meta-data\n" +
                    "            android:name=\"key_app_scheme\"\n" +
                    "            android:value=\"mgjclient\" />");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Percent-escapes are decoded first, so an encoded link is handled the same as a plain
            // one.
            String real_url = Uri.decode(url);
            // 处理url前后的空格
            real_url = real_url.trim();
            real_url = translateUrl(real_url);
            Uri uri = Uri.parse(real_url);
            String realScheme = uri.getScheme();
            // webview 内有 xd al://web?url= 跳转
            if (real_url.contains("url=") && !scheme.equals("xd")) {
                String[] split = real_url.split("url=");
                real_url = split[1];
                Uri android = Uri.parse(real_url);
                realScheme = android.getScheme();
            }

            if ("brivazo".equals(realScheme)) {
                if (!"xd".equals(scheme))
                    real_url = real_url.replace("brivazo://", scheme + "://");

            } else if ("mgj".equals(realScheme)) {
                real_url = real_url.replace("mgj://", scheme + "://");
            }

            uri = Uri.parse(real_url);

            // Recorded from the rewritten link before any http wrapping, so mt is read from the
            // target link's own query.
            recordWoodpeckerCD(uri);

            realScheme = uri.getScheme();
            if ("http".equals(realScheme) || "https".equals(realScheme)) {
                // The whole web link is percent-encoded so its own query survives as the single
                // value of the url parameter.
                uri = Uri.parse((scheme + "://web?url=" + Uri.encode(real_url)));
            }
            final Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra(KEY_PARAMS, params);
            // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK are added to reset the task.
            if (clearTask) {
                // Only when clearTask is set does the started screen replace the existing task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            MGDebug.e(TAG, e);
        }

    }

    /**
     * Returns the url unchanged, including for empty input; toUriAct calls it after trimming and
     * before parsing.
     */
    protected static String translateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
        }

        return url;
    }

    /**
     * For mt "a.b.c" the segments after the first are joined as "_mt-b-c"; a value with no dot,
     * such as "home", is passed on as is. The index is always 1, and nothing is recorded when mt
     * is missing or empty.
     */
    static void recordWoodpeckerCD(Uri toUrl) {
        String mt = toUrl.getQueryParameter("mt");
        if (!TextUtils.isEmpty(mt)) {
            int index = 1;
            String[] array = mt.split("\\.");
            if (array.length >= 2) {
                StringBuffer sb = new StringBuffer();
                sb.append("_mt-");
                for (int i = 1; i < array.length; i++) {
                    sb.append(array[i]);
                    if (i != array.length - 1) {
                        sb.append("-");
                    }
                }
                mt = sb.toString();
            }
            Woodpecker.instance().setCurModule(mt);
            Woodpecker.instance().setCurIndex(index);
        }

    }


}

package com.ixronex.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the process; it delivers results on the main thread.
 */
final class VolleyNetwork {
    private static VolleyNetwork sInstance = null;
    private final RequestQueue requestQueue;

    private VolleyNetwork(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyNetwork getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyNetwork(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}

package com.sybevik.jianshu.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the app, and the timeout and retries every request gets before it is queued.
 */
public class VolleyHelper {

    static final int TIMEOUT_MS = 15000;
    static final int MAX_RETRIES = 1;

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static RequestQueue getQueue(Context context) {
        return getRequestQueue(context);
    }

    /** A queue of the caller's own. */
    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context.getApplicationContext());
    }

    /** Sets the timeout and retries; the response is not cached. */
    public static void prepareRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
    }

    public static void addRequest(Request<?> request) {
        prepareRequest(request);
    }

    public static void setupRequest(Request<?> request) {
        prepareRequest(request);
    }

    public static void configure(Request<?> request) {
        prepareRequest(request);
    }
}

package com.sybevik.jianshu.util;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The app's Volley queue of {@link VolleyHelper}.
 */
public class RequestQueueFactory extends VolleyHelper {

    public static RequestQueue create(Context context) {
        return getRequestQueue(context);
    }

    public static RequestQueue newQueue(Context context) {
        return getRequestQueue(context);
    }
}

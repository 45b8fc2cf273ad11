package com.sybevik.jianshu.util;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The app's Volley queue of {@link VolleyHelper}.
 */
public class RequestManager {

    public static RequestQueue getInstance(Context context) {
        return VolleyHelper.getRequestQueue(context);
    }
}

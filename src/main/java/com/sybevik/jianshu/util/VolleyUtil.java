package com.sybevik.jianshu.util;

/**
 * The app's Volley queue of {@link VolleyHelper}.
 */
public class VolleyUtil extends VolleyHelper {
}

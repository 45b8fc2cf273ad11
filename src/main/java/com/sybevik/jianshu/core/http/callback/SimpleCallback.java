package com.sybevik.jianshu.core.http.callback;

/**
 * The callback most screens pass: DefaultHttpCallback's handling, with only what the screen
 * overrides added.
 */
public class SimpleCallback<T> extends DefaultHttpCallback<T> {
}

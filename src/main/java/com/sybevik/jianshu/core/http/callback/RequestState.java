/*
 * Plain holder of a last-updated value and an enabled flag, with no behaviour of its own.
 */
package com.sybevik.jianshu.core.http.callback;

public class RequestState {
    public long lastUpdated;
    public boolean enabled;
}

/*
 * Names the two targets a subscribe view can switch to: an empty fragment or a content fragment.
 */
package com.sybevik.jianshu.ui.subscribe.main;

public interface OnSubscribeViewSwitchingListener {

    public enum SWITCH_TO {
        EMPTY_FRAGMENT, CONTENT_FRAGMENT
    }
}

package com.sybevik.jianshu.api;

/**
 * Told how a note list scrolls, so a floating bar can hide while reading down and come back.
 */
public interface OnFloatingChangeListener {
    void onScrollDown();

    void onScrollUp();

    void onScrollToBottom();
}

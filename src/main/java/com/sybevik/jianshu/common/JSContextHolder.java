package com.sybevik.jianshu.common;

import android.content.Context;

import jianshu.foundation.AppState;

/**
 * 进程内的 application Context，取的是启动时放进 AppState 的那一个
 */
public class JSContextHolder {

    public static Context getContext() {
        return AppState.getContext();
    }
}

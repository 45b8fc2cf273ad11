package com.sybevik.jianshu.common.util;

/**
 * App-wide settings types
 */
public class AppSettings {

    public enum ThemeMode {
        DAY, NIGHT
    }
}

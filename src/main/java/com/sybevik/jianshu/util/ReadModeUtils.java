package com.sybevik.jianshu.util;

/**
 * The reading themes and the pages a desktop shortcut can open.
 */
public class ReadModeUtils {

    public enum Theme {
        DAY, NIGHT
    }

    public enum PageSource {
        USER_CENTER, USER, COLLECTION
    }
}

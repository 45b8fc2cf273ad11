/*
 * Gives the current time in whole seconds as text; integer division drops milliseconds, so 1999 ms
 * gives "1".
 */
package com.sybevik.jianshu.core.utils;

/**
 * 在业务中的一些获取时间的类
 */

public class TimeUtils2 {

    /**
     * 获取当前的时间戳
     *
     * @return 以秒为单位的时间戳
     */
    public static String currentTimestamp() {
        return System.currentTimeMillis() / 1000 + "";
    }
}

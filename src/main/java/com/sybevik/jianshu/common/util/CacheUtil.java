package com.sybevik.jianshu.common.util;

import android.content.Context;

/**
 * 缓存目录
 */
public class CacheUtil {

    /**
     * 外部存储下本应用缓存目录的名字：包名
     */
    public static String getCacheDirName(Context context) {
        return context.getPackageName();
    }
}
